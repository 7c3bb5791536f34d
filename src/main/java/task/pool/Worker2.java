/*
 * Pool thread that waits for work, runs it and reports back to its TaskManager. assign hands in an
 * entry under the worker's monitor and wakes the thread. run unwraps a TaskEntry into its payload
 * and observer, calls execute, clears the slot, goes idle and calls onTaskDone. State 10 is the
 * value isIdle checks, assign sets 20, and the loop in run stops at 30.
 */
package task.pool;

import app.logging.Logger;

class Worker2 extends Thread {
    private Object task;
    private int taskId;
    private TaskManager pool;
    volatile int state = 10;
    private volatile boolean ready = false;

    /**
     * Calls onStart, then onSuccess after a normal return or onError with a caught
     * RuntimeException, so such a failure does not end the worker.
     */
    private void execute(Object task, TaskObserver taskObserver) {
        if (taskObserver != null) {
            taskObserver.onStart();
        }
        try {
            if (task instanceof Runnable) {
                ((Runnable) task).run();
            } else if (task instanceof Task) {
                ((Task) task).run();
            }
            if (taskObserver != null) {
                taskObserver.onSuccess();
            }
        } catch (RuntimeException e) {
            if (taskObserver != null) {
                taskObserver.onError(e);
            }
        }
    }

    public synchronized int getTaskId() {
        return this.taskId;
    }

    public Object getTask() {
        Object obj;
        synchronized (this) {
            obj = this.task;
        }
        return obj;
    }

    public boolean isIdle() {
        // A thread that is not yet started or has already ended is never idle.
        return isAlive() && this.state == 10;
    }

    protected synchronized boolean assign(Object task, int taskId) {
        if (this.state != 10) {
            return false;
        }
        this.state = 20;
        this.task = task;
        this.taskId = taskId;
        notify();
        this.ready = true;
        return true;
    }

    public void setPool(TaskManager taskManager) {
        this.pool = taskManager;
    }

    public Worker2() {
        this.state = 10;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        while (this.state != 30) {
            synchronized (this) {
                if (this.task == null) {
                    try {
                        while (!this.ready) {
                            wait();
                            // Recomputed after each wake, so a spurious wake-up with no task keeps
                            // waiting.
                            this.ready = this.task != null;
                        }
                    } catch (InterruptedException e) {
                        Logger.logWarning("Labor interuppted while waiting");
                        this.ready = true;
                        return;
                    }
                }
            }
            Object obj = this.task;
            if (obj != null) {
                TaskObserver observer = null;
                if (obj instanceof TaskEntry) {
                    TaskEntry taskEntry = (TaskEntry) obj;
                    obj = taskEntry.getPayload();
                    observer = taskEntry.getObserver();
                }
                execute(obj, observer);
            }
            synchronized (this) {
                this.task = null;
                this.ready = false;
            }
            // The worker becomes idle only after the task is cleared and before onTaskDone,
            // because the dispatch in that call goes through assign, which refuses any state but
            // 10.
            this.state = 10;
            this.pool.onTaskDone(this);
        }
    }
}
