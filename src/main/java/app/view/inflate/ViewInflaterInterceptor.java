/*
 * Terminal interceptor: it builds the view with the request's view creator and never calls
 * proceed. The result names the created view's class, or the requested name when creation returned
 * null.
 */
package app.view.inflate;

import android.view.View;

public final class ViewInflaterInterceptor implements app.inflation.Interceptor {
    @Override
    public app.inflation.InflateResult intercept(app.inflation.Interceptor.Chain chain) {
        app.inflation.InflateRequest request = chain.request();
        View view = request.viewCreator().onCreateView(request.parent(), request.name(), request.context(), request.attrs());
        return new app.inflation.InflateResult(view, view != null ? view.getClass().getName() : request.name(), request.context(), request.attrs());
    }
}
