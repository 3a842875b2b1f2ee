/*
 * Provides a Summarizer that renders id pairs as space-separated "type/id" tokens. The IdPair set
 * contributed to the container is joined once, when the instance is built. Pairs held by the
 * shared ItemSource are read again on every summarize call and appended after a space. Later
 * changes to ItemSource therefore show up in the result, while the container part stays fixed.
 */
package app.injection;

import components.Component;
import components.ComponentContainer;
import components.Dependency;

import java.util.Iterator;
import java.util.Set;

/**
 * Joins the registered id pairs into a single summary string.
 */
public class FeatureSummary implements Summarizer {
    private final String summary;
    private final ItemSource itemSource;

    FeatureSummary(Set<IdPair> idPairs, ItemSource itemSource) {
        summary = joinPairs(idPairs);
        this.itemSource = itemSource;
    }

    public static Component component() {
        return Component
                .builder(Summarizer.class)
                .add(Dependency.setOf(IdPair.class))
                .factory(container -> createInstance(container))
                .build();
    }

    /**
     * Wires the container's IdPair set together with the process-wide ItemSource instance.
     */
    private static Summarizer createInstance(ComponentContainer container) {
        Set<IdPair> idPairs = container.setOf(IdPair.class);
        return new FeatureSummary(idPairs, ItemSource.getInstance());
    }

    /**
     * Adds a separator only between entries. Pairs ("a","1") and ("b","2") give "a/1 b/2", and an
     * empty set gives "", in the set's iteration order.
     */
    private static String joinPairs(Set<IdPair> idPairs) {
        StringBuilder sb = new StringBuilder();
        Iterator<IdPair> itr = idPairs.iterator();
        while (itr.hasNext()) {
            IdPair idp = itr.next();
            sb.append(idp.getType()).append('/').append(idp.getId());
            if (itr.hasNext()) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }

    @Override
    public String summarize() {
        // With no extra pairs the result is the precomputed summary alone, so no trailing space is
        // added.
        if (!itemSource.getIdPairs().isEmpty()) {
            return summary + ' ' + joinPairs(itemSource.getIdPairs());
        } else {
            return summary;
        }
    }
}
