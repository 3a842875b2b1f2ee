/*
 * Singleton coroutine context that holds no elements: lookups find nothing, folding returns the
 * initial value unchanged, and removing any key returns the same instance.
 */
package coroutine.context;

import java.io.Serializable;

import functions.Function2;

import z2.i_2;

public final class EmptyCoroutineContext implements CoroutineContext, Serializable {
    /**
     * This is the only instance, because the constructor is private; callers share it and compare
     * against it.
     */
    public static final EmptyCoroutineContext INSTANCE = new EmptyCoroutineContext();

    private EmptyCoroutineContext() {
        super();
    }

    @Override
    public CoroutineContext.Element get(CoroutineContext.Key key) {
        i_2.f(key, "key");
        return null;
    }

    @Override
    public Object fold(Object initial, Function2 operation) {
        i_2.f(operation, "operation");
        return initial;
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key key) {
        i_2.f(key, "key");
        return this;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public String toString() {
        return "EmptyCoroutineContext";
    }
}
