/*
 * Per-id statuses: PENDING when the id is generated, RUNNING on dispatch, COMPLETED afterwards.
 */
package task.pool;

public enum TaskStatus {
    NO_STATUS,
    INVALID_TASK,
    RUNNING,
    COMPLETED,
    PENDING
}
