/*
 * Contract for a job data source that returns asynchronous tasks.
 */
package app.data;

import com.google.android.gms.tasks.Task;

public interface JobSource {
    Task fetch(boolean forceRefresh);

    Task getId();
}
