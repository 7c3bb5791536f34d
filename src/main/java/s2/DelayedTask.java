package s2;

import task.pool.Task;

/**
 * Runs an action on the task pool once a delay has passed; cancelling the task (an interrupt)
 * during the delay drops the action.
 */
public class DelayedTask implements Task {
    private final long delayMillis;
    private final Runnable action;

    public DelayedTask(long delayMillis, Runnable action) {
        this.delayMillis = delayMillis;
        this.action = action;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(delayMillis);
        } catch (InterruptedException e) {
            return;
        }
        action.run();
    }
}
