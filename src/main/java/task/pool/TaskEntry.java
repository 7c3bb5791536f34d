/*
 * Queue record that wraps a task with its id, an optional observer and an optional queue name,
 * which dispatch and Worker2 read back.
 */
package task.pool;

class TaskEntry {
    private String queueName;
    private Object payload;
    private TaskObserver observer;
    private int id;

    /**
     * Only the second argument is kept, as the id; the other fields stay null until the submit
     * helpers set them.
     */
    public TaskEntry(int i, int i2) {
        this.id = i2;
    }

    public TaskObserver getObserver() {
        return this.observer;
    }

    public Object getPayload() {
        return this.payload;
    }

    public int getId() {
        return this.id;
    }

    public String getQueueName() {
        return this.queueName;
    }

    public void setObserver(TaskObserver taskObserver) {
        this.observer = taskObserver;
    }

    public void setPayload(Object obj) {
        this.payload = obj;
    }

    public void setQueueName(String queueName) {
        this.queueName = queueName;
    }
}
