/*
 * Forwards get, size, set, add and remove by index to the wrapped list, so a change made through
 * either one is seen in both. AbstractList builds its other operations, such as iterator,
 * add(Object) and clear, on these. This class never changes modCount, so its iterators do not
 * detect changes made during iteration.
 */
package dev.util.collections;

import java.util.AbstractList;
import java.util.List;

/** A list bound to the list it contains: every change goes through to it. */
public class BoundList extends AbstractList {
    private final List contained;

    public BoundList(List contained) {
        this.contained = contained;
    }

    public List getContainedList() {
        return contained;
    }

    public Object get(int index) {
        return contained.get(index);
    }

    public int size() {
        return contained.size();
    }

    @Override
    public Object set(int index, Object element) {
        return contained.set(index, element);
    }

    @Override
    public void add(int index, Object element) {
        contained.add(index, element);
    }

    @Override
    public Object remove(int index) {
        return contained.remove(index);
    }
}
