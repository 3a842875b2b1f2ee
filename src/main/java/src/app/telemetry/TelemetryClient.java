/*
 * Client-side entry point for sending telemetry. The static block builds one ApiSpec named
 * "ClientTelemetry.API" that all instances share. sendRequest wraps each request in a
 * TelemetryCallback inside a TaskApiCall that requires the client-telemetry feature. It returns
 * the task produced by the inherited execute.
 */
package app.telemetry;

import app.api.ApiBase;
import app.api.ApiSpec;

import app.clients.ClientApi;
import app.clients.TelemetryRequest;
import app.clients.TelemetrySettings;

import android.content.Context;

import app.ipc.TelemetryFeatures;

import app.tasks.Task;

import com.google.android.gms.common.api.internal.TaskApiCall;

public final class TelemetryClient extends ApiBase implements ClientApi
{
    public static final int defaultValue;

    private static final ApiSpec.ClientKey clientKey;
    private static final ApiSpec.ClientBuilder clientBuilder;
    private static final ApiSpec telemetryApi;

    static
    {
        defaultValue = 0;
        clientKey = new ApiSpec.ClientKey();
        clientBuilder = new TelemetryClientBuilder();
        telemetryApi = new ApiSpec("ClientTelemetry.API", clientBuilder, clientKey);
    }

    public TelemetryClient(Context context, TelemetrySettings settings)
    {
        super(context, telemetryApi, settings, ApiBase.Options.DEFAULT);
    }

    @Override
    public final Task sendRequest(TelemetryRequest request)
    {
        TaskApiCall.Builder builder = TaskApiCall.builder();
        builder.setFeatures(TelemetryFeatures.clientTelemetry);
        // For this call, missing service features are not resolved automatically.
        builder.setAutoResolveMissingFeatures(false);
        builder.run(new TelemetryCallback(request));
        return execute(builder.build());
    }
}
