/*
 * Wraps a provider so that its get() runs at most once, then caches the result using
 * double-checked locking over volatile fields. The first caller runs the delegate under the lock,
 * stores the value and drops the delegate. Later callers read the cache without locking. A private
 * sentinel marks the unset state, so a null result is cached too.
 */
package app.di;

import app.inject.InstanceProvider;

public final class DoubleCheckProvider implements InstanceProvider {
    private static final Object UNINITIALIZED = new Object();
    private volatile Object cachedInstance = UNINITIALIZED;
    private volatile InstanceProvider delegate;

    private DoubleCheckProvider(InstanceProvider delegate) {
        this.delegate = delegate;
    }

    public static InstanceProvider of(InstanceProvider delegate) {
        Checks.checkNotNull(delegate);
        // An object that is already a DoubleCheckProvider is returned as it is, so calling of()
        // again never stacks wrappers.
        return delegate instanceof DoubleCheckProvider ? delegate : new DoubleCheckProvider(delegate);
    }

    public static Object checkNotRecursive(Object cachedInstance, Object providedInstance) {
        // The lock is reentrant, so a delegate that calls back into get() can store a value first.
        // A second value that differs from it means a cycle.
        if (cachedInstance == UNINITIALIZED || cachedInstance == providedInstance) {
            return providedInstance;
        }
        throw new IllegalStateException("Scoped provider was invoked recursively returning different results: " + cachedInstance + " & " + providedInstance + ". This is likely due to a circular dependency.");
    }

    @Override
    public Object get() {
        Object result = this.cachedInstance;
        if (result == UNINITIALIZED) {
            synchronized (this) {
                result = this.cachedInstance;
                if (result == UNINITIALIZED) {
                    InstanceProvider provider = this.delegate;
                    Object providedInstance = provider.get();
                    this.cachedInstance = checkNotRecursive(this.cachedInstance, providedInstance);
                    // Once cachedInstance is set, the delegate is never read again, so clearing it
                    // lets it be collected.
                    this.delegate = null;
                    result = providedInstance;
                }
            }
        }
        return result;
    }
}
