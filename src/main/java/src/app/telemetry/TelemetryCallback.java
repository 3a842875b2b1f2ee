/*
 * Carries one telemetry request into a task-based API call. run sends the stored request through
 * the connected service's stub and then completes the task source with null. Callers learn only
 * that the send finished, not any reply.
 */
package app.telemetry;

import app.calls.ResultCallback;

import app.clients.ServiceClient;
import app.clients.TelemetryRequest;

import app.tasks.TaskSource;

public final class TelemetryCallback implements ResultCallback {
    public final TelemetryRequest request;

    public TelemetryCallback(TelemetryRequest request) {
        this.request = request;
    }

    @Override
    public final void run(Object serviceClient, Object taskSource) {
        TelemetryRequest request = this.request;
        ServiceClient service = (TelemetryService) serviceClient;
        TaskSource source = (TaskSource) taskSource;
        // reading this field makes sure TelemetryClient is initialized
        int initMarker = TelemetryClient.defaultValue;
        TelemetryServiceStub stub = (TelemetryServiceStub) service.getService();
        stub.sendRequest(request);
        source.setResult(null);
    }
}
