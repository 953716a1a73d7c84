/*
 * Stand-in for the renamed Japanese engine's string segment (c.d.a.a.e_2), which no registry
 * serves: a piece of composing text and the range of lower-layer segments it came from.
 */
package c.d.a.a;

public class e_2 {

    /** The text of the segment. */
    public String a;

    /** First and last index of the lower-layer segments it stands for. */
    public int b;
    public int c;

    public e_2(String str) {
        this(str, 0, 0);
    }

    public e_2(String str, int from, int to) {
        a = str;
        b = from;
        c = to;
    }
}
