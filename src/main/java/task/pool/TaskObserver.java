/*
 * Callbacks Worker2 makes around a task: onStart first, then onSuccess or onError.
 */
package task.pool;

public interface TaskObserver {
    void onError(Exception exc);

    void onSuccess();

    void onStart();
}
