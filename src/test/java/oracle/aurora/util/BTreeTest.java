/*
 * Tests BTree against a java.util.TreeSet reference in three ways: single-key insert, replace,
 * find and remove; thousands of random inserts and removes under several pairs of node orders; and
 * range, start-key and backward cursors. Each test sets the suppression level of the shared
 * BTree.assert_ to 1 beforehand and resets it to 0 afterwards.
 */
package oracle.aurora.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.TreeSet;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BTreeTest {

    /**
     * Orders Integer keys by subtracting their values; the keys used here stay below about 500000,
     * so the difference cannot overflow.
     */
    static final Comparator ints = new Comparator() {
        public int compare(Object x, Object y) {
            return ((Integer)x).intValue() - ((Integer)y).intValue();
        }
    };

    /**
     * BTree.assert_ is static, so the level is reset after every test and never carries over into
     * other tests.
     */
    @BeforeEach
    void assertionsOn() {
        BTree.assert_.setSuppressionLevel(1);
    }

    @AfterEach
    void assertionsOff() {
        BTree.assert_.setSuppressionLevel(0);
    }

    /**
     * Drains a cursor, appending each element and a space, so a tree walk can be compared as a
     * string.
     */
    static String walk(Cursor c) {
        StringBuffer sb = new StringBuffer();
        while (c.next())
            sb.append(c.get()).append(' ');
        return sb.toString();
    }

    @Test
    void insertFindReplaceRemove() {
        BTree t = new BTree(ints);
        // insert returns null for a new key, and the equal element already stored when the key is
        // a duplicate, as the next insert of a distinct but equal 7 shows.
        assertNull(t.insert(new Integer(7)));
        Integer seven = new Integer(7);
        assertEquals(new Integer(7), t.insert(seven));
        // replace puts the given instance in place of the equal one, so find afterwards returns
        // exactly seven.
        assertEquals(new Integer(7), t.replace(seven));
        assertSame(seven, t.find(new Integer(7)));
        // The keys i*1003+23 are distinct and none of them is 7 or 24, so the size becomes 1 + 500
        // = 501.
        for (int i = 0; i < 500; i++)
            t.insert(new Integer(i * 1003 + 23));
        assertEquals(501, t.size());
        assertTrue(t.contains(new Integer(499 * 1003 + 23)));
        assertFalse(t.contains(new Integer(24)));
        // remove returns the stored instance, and null once the key is gone.
        assertSame(seven, t.remove(new Integer(7)));
        assertNull(t.remove(new Integer(7)));
        assertEquals(500, t.size());
        t.checkIntegrity();
    }

    @Test
    void splitsMergesAndDeletesKeepTheOrder() {
        // 8/3: leaves of another order than interior nodes; 16/16: nodes of 9 or more elements,
        // probed by binary search.
        short[][] orders = { { 3, 3 }, { 8, 3 }, { 3, 8 }, { 16, 16 } };
        for (int o = 0; o < orders.length; o++) {
            java.util.Random r = new java.util.Random(o);
            BTree t = new BTree(ints, BTree.DEF_PRINTER, orders[o][0], orders[o][1]);
            TreeSet ref = new TreeSet();
            // Up to step 4500 about one step in three removes and the rest insert keys below 400;
            // after that every step removes, so nodes shrink and must merge.
            for (int step = 0; step < 6000; step++) {
                Integer k = new Integer(r.nextInt(400));
                // Each result must agree with the TreeSet: remove is non-null exactly when the key
                // was present, and insert is null exactly when the key was new.
                if (step > 4500 || r.nextInt(3) == 0)
                    assertEquals(ref.remove(k), t.remove(k) != null);
                else
                    assertEquals(ref.add(k), t.insert(k) == null);
                t.checkIntegrity();
                assertEquals(ref.size(), t.size());
                // Every 250 steps the full in-order walk must equal the sorted reference.
                if (step % 250 == 0)
                    assertEquals(walk(new java.util.Vector(ref).elements()), walk(t.enumerate()));
            }
        }
    }

    /**
     * Same string form for an Enumeration, used both for a Vector copied from the TreeSet and for
     * BTree.enumerate().
     */
    static String walk(java.util.Enumeration e) {
        StringBuffer sb = new StringBuffer();
        while (e.hasMoreElements())
            sb.append(e.nextElement()).append(' ');
        return sb.toString();
    }

    @Test
    void cursorRangesAndBackwards() {
        // Holds the 50 even keys from 0 to 98.
        BTree t = new BTree(ints, BTree.DEF_PRINTER, (short)4, (short)4);
        for (int i = 0; i < 100; i += 2)
            t.insert(new Integer(i));
        // Bounds that are keys are included; bounds that fall between keys narrow to the nearest
        // keys inside, so 11..19 yields 12 to 18.
        assertEquals("10 12 14 16 18 20 ", walk(new BTreeCursor(t, new Integer(10), new Integer(20))));
        assertEquals("12 14 16 18 ", walk(new BTreeCursor(t, new Integer(11), new Integer(19))));
        // A cursor started at an odd key that is absent first yields the next larger even key;
        // started at 99, past the last key, it yields nothing.
        for (int f = 1; f < 99; f += 2) {
            BTreeCursor c = new BTreeCursor(t, new Integer(f));
            assertTrue(c.next());
            assertEquals(new Integer(f + 1), c.get());
        }
        assertEquals("", walk(new BTreeCursor(t, new Integer(99))));
        final StringBuffer seen = new StringBuffer();
        // With a start key, iterate calls eval only for elements from 95 onward, here 96 and 98.
        t.iterate(new Iterator() {
            public void eval(Object obj) { seen.append(obj).append(' '); }
        }, new Integer(95));
        assertEquals("96 98 ", seen.toString());
        // A cursor run to its end then steps back with previous over all 50 keys, from 98 down to
        // 0.
        BTreeCursor c = new BTreeCursor(t);
        while (c.next())
            ;
        int back = 0;
        while (c.previous())
            assertEquals(new Integer(98 - 2 * back++), c.get());
        assertEquals(50, back);
    }
}
