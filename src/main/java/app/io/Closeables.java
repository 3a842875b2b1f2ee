/*
 * Closes a resource when a block ends, and adds a close failure to an exception already in flight
 * instead of letting the failure replace it.
 */
package app.io;

import java.io.Closeable;
import java.io.IOException;

public abstract class Closeables {

    public static final void closeAndSuppress(Closeable closeable, Throwable throwable) throws IOException {
        if (closeable != null) {
            // With no pending exception, a failure from close propagates to the caller unchanged.
            if (throwable == null) {
                closeable.close();
                return;
            }
            try {
                closeable.close();
            } catch (Throwable th) {
                throwable.addSuppressed(th);
            }
        }
    }
}
