/*
 * Marker interface that adds no members to Service.
 */
package app.services;

import core.Service;

public interface AppServiceExt extends Service {
}
