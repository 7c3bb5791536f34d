/*
 * Runs submitted tasks on pools of up to 40 reused threads, one pool per name. A submission gets
 * an id reserved as PENDING, is wrapped in a TaskEntry and is appended to the queue. ensureWorker
 * then finds or starts a worker, and dispatch hands it the first eligible entry and marks it
 * RUNNING. After each task, onTaskDone marks it COMPLETED and dispatches the next entry to the
 * same worker. Entries sharing a queue name run one at a time.
 */
package task.pool;

import app.logging.Logger;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class TaskManager {
    protected static final ConcurrentMap<String, TaskManager> instances = new ConcurrentHashMap();
    /**
     * Waiting entries in FIFO order; only enqueue adds to it, and only TaskEntry objects, which
     * the cast in cancelTask relies on.
     */
    private Vector queue;
    /**
     * Fixed 40 slots, filled lazily from the lowest empty one; a filled slot keeps its thread.
     */
    private Worker2[] workers;
    private HashMap<Integer, TaskStatus> statuses = new HashMap<>();

    /**
     * Hands at most one entry to this worker: the earliest one whose queue name is null or not
     * held by a busy worker. If assign refuses, the entry stays queued.
     */
    private void dispatch(Worker2 worker) {
        synchronized (this.queue) {
            if (!this.queue.isEmpty()) {
                int i = 0;
                while (true) {
                    Object element;
                    if (i < this.queue.size()) {
                        element = this.queue.elementAt(i);
                        // skip non-entries and entries whose named queue is already running
                        if (!(element instanceof TaskEntry) || isQueued(((TaskEntry) element).getQueueName())) {
                            i++;
                            continue;
                        }
                    } else {
                        element = null;
                    }
                    // Example: A and B are both named x. While A runs, B is skipped; then the
                    // dispatch in A's onTaskDone finds no busy x and starts B.
                    if (element != null && worker.assign(element, ((TaskEntry) element).getId())) {
                        synchronized (this.queue) {
                            this.queue.removeElementAt(i);
                        }
                        setStatus(((TaskEntry) element).getId(), TaskStatus.RUNNING);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Serves one worker per call: the first empty slot gets a newly started thread, otherwise the
     * first idle thread is reused. With all 40 busy, the entry waits for some onTaskDone dispatch.
     */
    private void ensureWorker() {
        synchronized (this.workers) {
            int i = 0;
            while (true) {
                Worker2[] workerArr = this.workers;
                if (i < workerArr.length) {
                    Worker2 worker = workerArr[i];
                    if (worker == null) {
                        Worker2 worker2 = new Worker2();
                        worker2.setPool(this);
                        worker2.start();
                        this.workers[i] = worker2;
                        // assign may run before the new thread reaches its wait; run then sees the
                        // task already set and skips waiting.
                        dispatch(worker2);
                        return;
                    } else if (worker.isIdle()) {
                        dispatch(worker);
                        return;
                    } else {
                        i++;
                    }
                } else {
                    return;
                }
            }
        }
    }

    /**
     * The id was marked PENDING when it was generated, before enqueue, so a dispatch running at
     * once cannot have set it to RUNNING first.
     */
    private int submitTask(Task task, int i, int i2) {
        TaskEntry taskEntry = new TaskEntry(i, i2);
        taskEntry.setPayload(task);
        enqueue(taskEntry);
        return taskEntry.getId();
    }

    private int submitTaskWithObserver(Task task, int i, int i2, TaskObserver taskObserver) {
        TaskEntry taskEntry = new TaskEntry(i, i2);
        taskEntry.setPayload(task);
        taskEntry.setObserver(taskObserver);
        enqueue(taskEntry);
        return taskEntry.getId();
    }

    private int submitTaskWithQueue(Task task, int i, int i2, TaskObserver taskObserver, String queueName) {
        TaskEntry taskEntry = new TaskEntry(i, i2);
        taskEntry.setPayload(task);
        if (taskObserver != null) {
            taskEntry.setObserver(taskObserver);
        }
        taskEntry.setQueueName(queueName);
        enqueue(taskEntry);
        return taskEntry.getId();
    }

    private void enqueue(TaskEntry taskEntry) {
        synchronized (this.queue) {
            this.queue.addElement(taskEntry);
        }
        ensureWorker();
    }

    protected TaskManager() {
        this.queue = new Vector();
        this.workers = new Worker2[40];
    }

    /**
     * Null or empty names share the pool named default. The check and the insert run under the
     * class lock, so concurrent first calls for one name get one instance.
     */
    public static synchronized TaskManager getInstance(String name) {
        TaskManager taskManager;
        synchronized (TaskManager.class) {
            if (name == null || name.length() == 0) {
                name = "default";
            }
            ConcurrentMap<String, TaskManager> concurrentMap = instances;
            if (!concurrentMap.containsKey(name)) {
                concurrentMap.put(name, new TaskManager());
            }
            taskManager = concurrentMap.get(name);
        }
        return taskManager;
    }

    /**
     * A null name never blocks; otherwise this is true when any busy worker's current entry has an
     * equal name.
     */
    private boolean isQueued(String queueName) {
        if (queueName != null) {
            int i = 0;
            while (true) {
                Worker2[] workerArr = this.workers;
                if (i >= workerArr.length) {
                    break;
                }
                Worker2 worker = workerArr[i];
                if (worker != null && !worker.isIdle()) {
                    Object task = worker.getTask();
                    if ((task instanceof TaskEntry) && queueName.equals(((TaskEntry) task).getQueueName())) {
                        return true;
                    }
                }
                i++;
            }
        }
        return false;
    }

    /**
     * Returns a random id that is nonzero and not already present in statuses, and reserves it
     * there as PENDING.
     */
    public int generateTaskId() {
        SecureRandom secureRandom = new SecureRandom();
        int i = 0;
        synchronized (this.statuses) {
            while (i == 0 || this.statuses.containsKey(Integer.valueOf(i))) {
                i = secureRandom.nextInt();
            }
            this.statuses.put(i, TaskStatus.PENDING);
        }
        return i;
    }

    private void setStatus(int id, TaskStatus status) {
        synchronized (this.statuses) {
            this.statuses.put(id, status);
        }
    }

    /**
     * Called after every task, including one that ended in onError, so COMPLETED does not mean
     * success; the worker's taskId still holds the finished id here.
     */
    protected void onTaskDone(Worker2 worker2) {
        setStatus(worker2.getTaskId(), TaskStatus.COMPLETED);
        dispatch(worker2);
    }

    public int submit(Task task) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("prop_feature_task_object", task);
        return submit(hashMap);
    }

    /**
     * Reads the task, observer and queue name from three fixed keys; an absent key counts as null,
     * and every call reserves a new id first.
     */
    public int submit(Map<String, Object> map) {
        TaskObserver taskObserver;
        String str;
        Task task = (Task) map.get("prop_feature_task_object");
        if (map.containsKey("prop_execution_observer_object")) {
            taskObserver = (TaskObserver) map.get("prop_execution_observer_object");
        } else {
            taskObserver = null;
        }
        if (map.containsKey("prop_queue_name")) {
            str = (String) map.get("prop_queue_name");
            Logger.logWarning(" queue Name" + str);
        } else {
            str = null;
        }
        int generateTaskId = generateTaskId();
        // With both options the queue form is used, with an observer alone the observer form, and
        // with neither the plain form. A queue name alone goes to the queue form with a null
        // observer, which it skips setting.
        if (taskObserver != null && str != null) {
            return submitTaskWithQueue(task, 0, generateTaskId, taskObserver, str);
        }
        if (taskObserver != null) {
            return submitTaskWithObserver(task, 0, generateTaskId, taskObserver);
        }
        if (str == null) {
            return submitTask(task, 0, generateTaskId);
        }
        return submitTaskWithQueue(task, 0, generateTaskId, taskObserver, str);
    }

    /**
     * Drops the task if it still waits in the queue, else interrupts the worker running it.
     */
    public void cancelTask(int id) {
        synchronized (this.queue) {
            for (int i = 0; i < this.queue.size(); i++) {
                if (((TaskEntry) this.queue.elementAt(i)).getId() == id) {
                    this.queue.removeElementAt(i);
                    synchronized (this.statuses) {
                        this.statuses.remove(id);
                    }
                    return;
                }
            }
        }
        // A running task is only interrupted and stops early only if it reacts to that; its status
        // stays RUNNING until the worker marks it COMPLETED. An id that is neither queued nor
        // running changes nothing.
        for (Worker2 worker : this.workers) {
            if (worker != null && !worker.isIdle() && worker.getTaskId() == id) {
                worker.interrupt();
            }
        }
    }
}
