/*
 * Stand-in for the renamed Japanese engine's word (c.d.a.a.i_2), which no registry serves: one
 * conversion candidate with its reading.
 */
package c.d.a.a;

public class i_2 {

    /** The reading (kana). */
    public String a;

    /** The candidate text. */
    public String b;

    public i_2(String reading, String candidate) {
        a = reading;
        b = candidate;
    }
}
