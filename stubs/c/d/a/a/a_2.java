/*
 * Stand-in for the renamed Japanese kana-kanji engine's composing text (c.d.a.a.a_2), which no
 * registry serves. It keeps the three layers of the text being composed: 0 = the keys as typed,
 * 1 = the reading (kana after romaji conversion), 2 = the converted clauses. Only the members
 * that BrisatoIMEEngine calls.
 */
package c.d.a.a;

import java.util.ArrayList;

public class a_2 {

    /** Segments of each layer (e_2 items). */
    public ArrayList[] a = new ArrayList[]{new ArrayList(), new ArrayList(), new ArrayList()};

    /** Cursor of each layer. */
    public int[] b = new int[3];

    /** Clears every layer and cursor. */
    public void a() {
        for (int i = 0; i < a.length; i++) {
            a[i].clear();
            b[i] = 0;
        }
    }

    /**
     * After orgLen segments of the layer above `layer` were replaced by modLen segments starting
     * at modFrom of `layer`, rebuilds that upper layer: here one upper segment for each segment of
     * the lower layer.
     */
    public void a(int layer, int modFrom, int modLen, int orgLen) {
        if (layer + 1 >= a.length) {
            return;
        }
        ArrayList upper = a[layer + 1];
        upper.clear();
        for (int i = 0; i < a[layer].size(); i++) {
            e_2 seg = (e_2) a[layer].get(i);
            upper.add(new e_2(seg.a, i, i));
        }
        b[layer + 1] = upper.size();
    }

    /** Sets the cursor of a layer, kept within its segments. */
    public void c(int layer, int pos) {
        b[layer] = Math.max(0, Math.min(pos, a[layer].size()));
    }

    /** The text of a layer: its segments joined. */
    public String b(int layer) {
        StringBuilder sb = new StringBuilder();
        for (Object seg : a[layer]) {
            sb.append(((e_2) seg).a);
        }
        return sb.toString();
    }
}
