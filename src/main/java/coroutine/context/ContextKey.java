package coroutine.context;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Key for a subtype of elements filed under a shared base key.
 */
public abstract class ContextKey implements CoroutineContext.Key {
    // topmost base key: if the given base key is itself a ContextKey, its base key is used
    private final CoroutineContext.Key baseKey;
    private final Function1 safeCast;

    public ContextKey(CoroutineContext.Key baseKey, Function1 safeCast) {
        Intrinsics.checkNotNullParameter(baseKey, "baseKey");
        Intrinsics.checkNotNullParameter(safeCast, "safeCast");
        this.safeCast = safeCast;
        // Chains collapse here, so baseKey is never itself a ContextKey. A key built on a key
        // built on A still has A as its base.
        this.baseKey = baseKey instanceof ContextKey ? ((ContextKey) baseKey).baseKey : baseKey;
    }

    /**
     * Returns true if [key] is either this key or its base key.
     */
    public final boolean matchesKey(CoroutineContext.Key key) {
        Intrinsics.checkNotNullParameter(key, "key");
        // Compares by identity, not equals.
        return key == this || baseKey == key;
    }

    /**
     * Casts [element] with the safeCast function.
     */
    public final CoroutineContext.Element tryCast(CoroutineContext.Element element) {
        Intrinsics.checkNotNullParameter(element, "element");
        // A result from safeCast that is not an Element throws ClassCastException here. A null
        // result passes through.
        return (CoroutineContext.Element) safeCast.invoke(element);
    }
}
