/*
 * Work type accepted by TaskManager.submit; it only re-declares Runnable.run.
 */
package task.pool;

public interface Task extends Runnable {
    @Override // java.lang.Runnable
    void run();
}
