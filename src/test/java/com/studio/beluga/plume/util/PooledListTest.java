/*
 * Checks that `PooledList` keeps the remaining values in order and its size correct when entries
 * are removed through either the entry iterator or the plain iterator. It also checks that adding
 * and clearing still work after such removals.
 */
package com.studio.beluga.plume.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class PooledListTest {
    private static List<Integer> values(PooledList<Integer> list) {
        List<Integer> out = new ArrayList<>();
        for (Integer i : list) {
            out.add(i);
        }
        return out;
    }

    @Test
    void entriesRemovedDuringIterationLeaveTheRestInOrder() {
        PooledList<Integer> list = new PooledList<>();
        for (int i = 1; i <= 6; i++) {
            list.add(i);
        }
        Iterator<PooledList<Integer>.Entry> entries = list.entryIterator();
        while (entries.hasNext()) {
            PooledList<Integer>.Entry entry = entries.next();
            // Removing 2, 4 and 6 mid-iteration must leave 1, 3, 5 in order.
            if (entry.getValue() % 2 == 0) {
                entry.remove();
            }
        }
        assertEquals(List.of(1, 3, 5), values(list));

        // Removing the first value through the plain iterator leaves 3, 5; removing the second
        // entry through the entry iterator then leaves only 3.
        Iterator<Integer> it = list.iterator();
        it.next();
        it.remove();
        entries = list.entryIterator();
        entries.next();
        entries.next();
        entries.remove();
        assertEquals(List.of(3), values(list));
        assertEquals(1, list.size());

        list.add(7);
        // The new value goes after the remaining 3, at index 1.
        assertEquals(7, list.get(1));
        list.clear();
        assertEquals(0, list.size());
        assertFalse(list.iterator().hasNext());
    }
}
