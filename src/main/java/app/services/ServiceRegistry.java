/*
 * Static lookup over a ServiceSet built once, at class initialization, from
 * ServiceFactory.loadServices().
 */
package app.services;

import core.Service;
import core.ServiceSet;

public abstract class ServiceRegistry {
    private static final ServiceSet registry = new ServiceSet(ServiceFactory.loadServices());

    public static Service getService(Class c) {
        return registry.get(c);
    }
}
