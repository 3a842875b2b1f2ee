/*
 * Stateless singleton comparator that delegates to a.compareTo(b); reversed() returns
 * ReverseOrder.INSTANCE rather than wrapping itself, and that reverses back to this instance.
 */
package comparison;

import java.util.Comparator;

final class NaturalOrder implements Comparator<Comparable<Object>> {
    public static final NaturalOrder INSTANCE = new NaturalOrder();

    private NaturalOrder() {}

    @Override
    public int compare(Comparable<Object> a, Comparable<Object> b) {
        return a.compareTo(b);
    }

    @Override
    public final Comparator<Comparable<Object>> reversed() {
        return ReverseOrder.INSTANCE;
    }
}
