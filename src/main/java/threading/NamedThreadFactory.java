/*
 * ThreadFactory that hands each runnable, wrapped in WrappedRunnable with 0, to the JDK default
 * factory and then renames the thread. Every thread from one instance gets the identical name
 * given at construction, replacing the default pool-thread name.
 */
package threading;

import app.services.ProxyConfig;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class NamedThreadFactory implements ThreadFactory
{

  private final ThreadFactory defaultFactory = Executors.defaultThreadFactory();

  private final String threadName;

  public NamedThreadFactory(String name) {
    ProxyConfig.requireNonNull(name, "Name must not be null");
    this.threadName = name;
  }

  public final Thread newThread(Runnable runnable) {
    WrappedRunnable wrapped = new WrappedRunnable(runnable, 0);
    Thread thread = this.defaultFactory.newThread(wrapped);
    thread.setName(this.threadName);
    return thread;
  }
}
