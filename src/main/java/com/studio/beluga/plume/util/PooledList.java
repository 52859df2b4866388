package com.studio.beluga.plume.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A linked list whose entries are reused from a pool, so adding and removing objects every frame
 * makes no garbage. An entry may be removed while the list is iterated, through the entry or
 * through either iterator.
 *
 * @param <E> the type of the values in the list
 */
public class PooledList<E> implements Iterable<E> {
    /** The first and last entries in the list */
    private Entry head;
    private Entry tail;
    /** Removed entries, waiting to be reused */
    private Entry pool;
    /** The number of values in the list */
    private int size;

    /** An entry of the list, holding one value */
    public class Entry {
        private E value;
        private Entry prev;
        private Entry next;

        /** @return the value of this entry */
        public E getValue() {
            return value;
        }

        /** Takes this entry out of the list and returns it to the pool */
        public void remove() {
            if (prev == null) { head = next; } else { prev.next = next; }
            if (next == null) { tail = prev; } else { next.prev = prev; }
            value = null;
            prev = null;
            next = pool;
            pool = this;
            size--;
        }
    }

    /** Adds the value at the end of the list */
    public boolean add(E value) {
        Entry entry = pool;
        if (entry == null) {
            entry = new Entry();
        } else {
            pool = entry.next;
        }
        entry.value = value;
        entry.prev = tail;
        entry.next = null;
        if (tail == null) { head = entry; } else { tail.next = entry; }
        tail = entry;
        size++;
        return true;
    }

    /** @return the value at the given position */
    public E get(int index) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException(index);
        }
        Entry entry = head;
        for (int i = 0; i < index; i++) {
            entry = entry.next;
        }
        return entry.value;
    }

    /** @return the number of values in the list */
    public int size() {
        return size;
    }

    /** Removes every value */
    public void clear() {
        while (head != null) {
            head.remove();
        }
    }

    /** @return an iterator over the entries of the list */
    public Iterator<Entry> entryIterator() {
        return new EntryIterator();
    }

    /** @return an iterator over the values of the list */
    @Override
    public Iterator<E> iterator() {
        EntryIterator entries = new EntryIterator();
        return new Iterator<E>() {
            public boolean hasNext() { return entries.hasNext(); }
            public E next() { return entries.next().value; }
            public void remove() { entries.remove(); }
        };
    }

    /** Walks the entries; the next entry is found before the current one may be removed */
    private class EntryIterator implements Iterator<Entry> {
        private Entry current;
        private Entry upcoming = head;

        public boolean hasNext() {
            return upcoming != null;
        }

        public Entry next() {
            if (upcoming == null) {
                throw new NoSuchElementException();
            }
            current = upcoming;
            upcoming = current.next;
            return current;
        }

        public void remove() {
            if (current == null) {
                throw new IllegalStateException();
            }
            current.remove();
            current = null;
        }
    }
}
