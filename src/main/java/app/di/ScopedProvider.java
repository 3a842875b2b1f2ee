/*
 * Marker subtype of InstanceProvider that declares no members.
 */
package app.di;

import app.inject.InstanceProvider;

public interface ScopedProvider extends InstanceProvider {
}
