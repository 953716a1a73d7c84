/*
 * Stand-in for c.f.a.q, a renamed library class of which only one call survives
 * (MainActivity.onCreate: q.a(activity), result unused). Nothing is known of what it did, and no
 * registry serves it under this name: a plain stand-in with that member only, which does nothing.
 */
package c.f.a;

import android.app.Activity;

public class q {

    public static void a(Activity activity) {
    }
}
