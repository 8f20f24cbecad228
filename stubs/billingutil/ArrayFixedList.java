package billingutil;

/** Stand-in: an unmodifiable list over an array. */
public final class ArrayFixedList<E> extends FixedList<E> {
    public static final ArrayFixedList EMPTY = new ArrayFixedList<>(new Object[0]);
    private final Object[] items;

    ArrayFixedList(Object[] items) {
        this.items = items;
    }

    @Override
    @SuppressWarnings("unchecked")
    public E get(int index) {
        return (E) items[index];
    }

    @Override
    public int size() {
        return items.length;
    }
}
