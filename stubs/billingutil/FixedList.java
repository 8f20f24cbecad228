package billingutil;

import java.util.AbstractList;
import java.util.Collection;

/** Stand-in: an unmodifiable list. */
public abstract class FixedList<E> extends AbstractList<E> {
    public static <E> FixedList<E> copyOf(Collection<? extends E> items) {
        return new ArrayFixedList<>(items.toArray());
    }

    @Override
    public FixedListIterator<E> iterator() {
        return new FixedListIterator<>(this);
    }
}
