package billingutil;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** Stand-in: a read-only iterator over a FixedList. */
public final class FixedListIterator<E> implements Iterator<E> {
    private final FixedList<E> list;
    private int next;

    FixedListIterator(FixedList<E> list) {
        this.list = list;
    }

    @Override
    public boolean hasNext() {
        return next < list.size();
    }

    @Override
    public E next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return list.get(next++);
    }
}
