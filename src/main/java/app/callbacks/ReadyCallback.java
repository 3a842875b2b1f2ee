/*
 * Receives the response object once a request completes.
 */
package app.callbacks;

import dortavel.randstad.com.dortavel.classes.DefaultResponseObj;

public interface ReadyCallback {
    void readyCallback(DefaultResponseObj response);
}
