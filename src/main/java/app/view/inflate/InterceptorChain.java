/*
 * Walks an ordered interceptor list. Each proceed builds a new chain one position further on,
 * carrying the possibly replaced request, and calls the interceptor at the current position with
 * it.
 */
package app.view.inflate;

import java.util.List;

public final class InterceptorChain implements app.inflation.Interceptor.Chain {
    private final List interceptors;
    private final int index;
    private final app.inflation.InflateRequest request;

    public InterceptorChain(List interceptors, int index, app.inflation.InflateRequest request) {
        this.interceptors = interceptors;
        this.index = index;
        this.request = request;
    }

    @Override
    public app.inflation.InflateRequest request() {
        return this.request;
    }

    @Override
    public app.inflation.InflateResult proceed(app.inflation.InflateRequest request) {
        // Calling proceed from the last interceptor, or on an empty list, fails with
        // AssertionError.
        if (this.index >= this.interceptors.size()) {
            throw new AssertionError("no interceptors added to the chain");
        }
        InterceptorChain next = new InterceptorChain(this.interceptors, this.index + 1, request);
        return ((app.inflation.Interceptor) this.interceptors.get(this.index)).intercept(next);
    }
}
