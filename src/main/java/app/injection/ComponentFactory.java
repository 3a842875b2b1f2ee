/*
 * Builds components that each add one IdPair to a set-valued binding in the components container.
 * The constant kind fixes both strings, while the contextual kind requires a Context and lets a
 * Mapper turn it into the id when the container creates the value.
 */
package app.injection;

import components.Component;
import components.ComponentContainer;
import components.Dependency;

import android.content.Context;

public abstract class ComponentFactory {
    // Registers the given IdPair as a Component.
    public static Component constant(String type, String id) {
        return Component.intoSetBuilder(IdPair.class).factory(container -> IdPair.create(type, id)).build();
    }

    public static Component contextual(final String type, final Mapper mapper) {
        return Component
                .intoSetBuilder(IdPair.class)
                .add(Dependency.required(Context.class))
                .factory(container -> resolveFrom(type, mapper, container))
                .build();
    }

    public interface Mapper {
        String map(Object value);
    }

    /**
     * Runs only when the container builds the contextual component, after its declared Context
     * dependency is available.
     */
    private static IdPair resolveFrom(final String type, final Mapper mapper, final ComponentContainer container) {
        Context context = container.get(Context.class);
        String id = mapper.map(context);
        return IdPair.create(type, id);
    }
}
