/*
 * Service type whose registration CodecSorter checks; isEnabled always returns true.
 */
package app.services;

import core.Service;

public class DefaultFeature implements Service {
    static boolean isEnabled() {
        return true;
    }
}
