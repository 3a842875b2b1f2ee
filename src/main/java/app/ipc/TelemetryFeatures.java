/*
 * Declares one feature constant, named "CLIENT_TELEMETRY" with the value 1L, and a one-element
 * array that holds it.
 */
package app.ipc;

public abstract class TelemetryFeatures {
  public static final app.common.TelemetryFeature clientTelemetry = new app.common.TelemetryFeature("CLIENT_TELEMETRY", 1L);

  public static final app.common.TelemetryFeature[] clientTelemetryList = {
      clientTelemetry
  };
}
