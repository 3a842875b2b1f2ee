package app.data;

import app.tasks.Task;

/**
 * Both members return a Task rather than the value itself.
 */
public interface JobSource {
    Task fetch(boolean forceRefresh);

    Task getId();
}
