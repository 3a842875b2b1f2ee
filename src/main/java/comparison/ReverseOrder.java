/*
 * Singleton comparator that calls b.compareTo(a) for descending order; reversed() returns
 * NaturalOrder.INSTANCE, so reversing twice gives the natural-order singleton.
 */
package comparison;

import java.util.Comparator;

final class ReverseOrder implements Comparator<Comparable<Object>> {
    public static final ReverseOrder INSTANCE = new ReverseOrder();

    private ReverseOrder() {}

    @Override
    public int compare(Comparable<Object> a, Comparable<Object> b) {
        return b.compareTo(a);
    }

    @Override
    public final Comparator<Comparable<Object>> reversed() {
        return NaturalOrder.INSTANCE;
    }
}
