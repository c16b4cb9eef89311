/*
 * Tests DynaHash directly and through Dictionary: key-value put, get and remove; random inserts
 * and removes checked against a HashSet while the bucket count grows and falls; a hash with only
 * two values that must stay in a single bucket; and the different arguments taken by contains and
 * find on TopSort's node table.
 */
package oracle.aurora.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import org.junit.jupiter.api.Test;

class DynaHashTest {

    @Test
    void dictionaryPutGetRemove() {
        // put returns null for a new key and the previous value on an overwrite; the overwrite of
        // k5 keeps the count at 1000 keys.
        Dictionary d = new Dictionary();
        for (int i = 0; i < 1000; i++)
            assertNull(d.put("k" + i, new Integer(i)));
        assertEquals(new Integer(5), d.put("k5", new Integer(-5)));
        assertEquals(new Integer(-5), d.get("k5"));
        assertEquals(new Integer(999), d.get("k999"));
        assertNull(d.get("k1000"));
        // Removing the 500 even keys leaves 500, which the key cursor then counts.
        for (int i = 0; i < 1000; i += 2)
            assertEquals(new Integer(i), d.remove("k" + i));
        assertNull(d.get("k2"));
        assertEquals(new Integer(3), d.get("k3"));
        int keys = 0;
        Cursor c = d.keys();
        while (c.next())
            keys++;
        assertEquals(500, keys);
    }

    @Test
    void bucketsSplitGrowAndMergeAsElementsComeAndGo() {
        // With 16-slot buckets the table splits many times and merges back as it empties.
        DynaHash h = new DynaHash(null, 4);
        HashSet ref = new HashSet();
        java.util.Random r = new java.util.Random(1);
        int most = 0;
        // Up to step 20000 about one step in three removes and the rest insert keys below 2000;
        // after that every step removes, emptying most of the table.
        for (int step = 0; step < 30000; step++) {
            Integer k = new Integer(r.nextInt(2000));
            if (step > 20000 || r.nextInt(3) == 0)
                assertEquals(ref.remove(k), h.remove(k) != null);
            else
                assertEquals(ref.add(k), h.insert(k) == null);
            if (step % 500 == 0) {
                h.checkIntegrity();
                assertEquals(ref.size(), h.size());
                // Keeps the largest bucket count seen at the sampled steps.
                most = Math.max(most, h.buckets());
            }
        }
        h.checkIntegrity();
        // The table must have grown past 50 buckets, and the removal phase must merge it down to
        // fewer than half that peak.
        assertTrue(most > 50 && h.buckets() < most / 2, most + " " + h.buckets());
    }

    @Test
    void skewedHashesGrowOneBucketInPlace() {
        // Keeps only the 0x100 bit, so each of the 500 keys hashes to either 0 or 256.
        Identifier twoCodes = new Identifier() {
            public int hash(Object obj) { return ((Integer)obj).intValue() & 0x100; }
            public int findHash(Object obj) { return ((Integer)obj).intValue() & 0x100; }
            public boolean identify(Object obj1, Object obj2) { return obj1.equals(obj2); }
            public boolean findIdentify(Object obj1, Object obj2) { return obj1.equals(obj2); }
        };
        DynaHash h = new DynaHash(twoCodes, 4);
        for (int i = 0; i < 500; i++)
            h.insert(new Integer(i));
        h.checkIntegrity();
        // Splitting cannot spread two hash codes, so the table keeps one bucket, isFixed is false
        // for its first, and the stats report one overflow bucket, yet every key is still found.
        assertEquals(1, h.buckets());
        assertFalse(h.isFixed(h.first));
        for (int i = 0; i < 500; i++)
            assertEquals(new Integer(i), h.find(new Integer(i)));
        assertEquals(1, h.getStats().overflowBuckets);
    }

    @Test
    void containsTakesAnElementAndFindAKey() {
        TopSort ts = new TopSort();
        ts.addEdge("x", "y");
        // find takes a key, the node name, and returns the stored node; contains takes an element,
        // so it matches a fresh Node named x and rejects one named w.
        Object node = ts.nodeTable.find("x");
        assertTrue(ts.nodeTable.contains(node));
        assertTrue(ts.nodeTable.contains(ts.new Node("x")));
        assertFalse(ts.nodeTable.contains(ts.new Node("w")));
        assertNull(ts.nodeTable.find("z"));
    }
}
