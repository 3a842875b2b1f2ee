/*
 * Binding client for the client telemetry service over Android IPC. The base class connects using
 * the action, interface name and minimum version returned here. It then hands the received binder
 * to createServiceInterface, which yields the TelemetryServiceStub that TelemetryCallback calls.
 * The settings given at construction reach the service as the extra-arguments bundle.
 */
package app.telemetry;

import app.common.TelemetryFeature;

import app.calls.ConnectionCallbacks;
import app.calls.ConnectionFailedListener;

import app.clients.BaseClient;
import app.clients.ClientOptions;
import app.clients.TelemetrySettings;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import app.ipc.TelemetryFeatures;

public final class TelemetryService extends BaseClient
{
    private final TelemetrySettings settings;

    public TelemetryService(Context context, Looper looper, ClientOptions options, TelemetrySettings settings,
                            ConnectionCallbacks connectionCallbacks, ConnectionFailedListener connectionFailedListener)
    {
        super(context, looper, 270, options, connectionCallbacks, connectionFailedListener);
        this.settings = settings;
    }

    @Override
    protected final String getServiceInterfaceName()
    {
        return "com.google.android.gms.common.internal.service.IClientTelemetryService";
    }

    @Override
    protected final String getServiceAction()
    {
        return "com.google.android.gms.common.telemetry.service.START";
    }

    @Override
    protected final boolean usesAndroidService()
    {
        return true;
    }

    @Override
    public final int getMinApkVersion()
    {
        return 203400000;
    }

    @Override
    protected final IInterface createServiceInterface(IBinder binder)
    {
        TelemetryServiceStub telemetryservice = null;
        // A null binder leaves the result null.
        if(binder != null)
        {
            // If the binder belongs to a stub in this process, that stub is reused. Otherwise the
            // binder is wrapped in a new TelemetryServiceStub that forwards calls across
            // processes.
            IInterface iinterface = binder.queryLocalInterface("com.google.android.gms.common.internal.service.IClientTelemetryService");
            if(iinterface instanceof TelemetryServiceStub)
                telemetryservice = (TelemetryServiceStub)iinterface;
            else
                telemetryservice = new TelemetryServiceStub(binder);
        }
        return telemetryservice;
    }

    @Override
    public final TelemetryFeature[] getApiFeatures()
    {
        return TelemetryFeatures.clientTelemetryList;
    }

    @Override
    protected final Bundle getExtraArgs()
    {
        return settings.toBundle();
    }
}
