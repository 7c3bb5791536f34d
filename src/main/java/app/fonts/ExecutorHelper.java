/*
 * Runs callables on background executors and hands back their results in one of two ways: by
 * posting them through the handler from MainHandler.get(), or by blocking the caller up to a
 * timeout. createThreadPool builds a one-thread pool whose threads set their own priority when
 * they start. executeWithCallback wraps the work in ReplyRunnable, which calls the callable on the
 * executor thread and posts the result through the handler. executeBlocking submits to an
 * ExecutorService and waits, throwing checked exceptions undeclared through rethrowUnchecked.
 */
package app.fonts;

import android.os.Handler;

import callback.ResultCallback;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

class ExecutorHelper {
    static ThreadPoolExecutor createThreadPool(String str, int priority, int keepAliveMillis) {
        PriorityThreadFactory priorityThreadFactory = new PriorityThreadFactory(str, priority);
        // Core size 0 with an unbounded queue keeps at most one worker: tasks are always queued,
        // and a thread is only started when none is running, so work runs one at a time in order.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(0, 1, keepAliveMillis, TimeUnit.MILLISECONDS, new LinkedBlockingDeque(), priorityThreadFactory);
        // With core size 0 the worker already ends after keepAliveMillis idle; this call also
        // makes the constructor's timeout mandatory, throwing IllegalArgumentException if
        // keepAliveMillis is not positive.
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        return threadPoolExecutor;
    }

    /**
     * Returns at once; resultCallback.onResult later runs on the handler's thread, receiving null
     * if the callable threw an Exception.
     */
    static <T> void executeWithCallback(Executor executor, Callable<T> callable, ResultCallback<T> resultCallback) {
        executor.execute(new ReplyRunnable<>(MainHandler.get(), callable, resultCallback));
    }

    /**
     * A failure inside the callable surfaces as a RuntimeException wrapping the
     * ExecutionException. On timeout the submitted task is not cancelled and keeps running.
     */
    static <T> T executeBlocking(ExecutorService executorService, Callable<T> callable, int timeoutMillis) {
        try {
            Future<T> submit = executorService.submit(callable);
            try {
                return submit.get(timeoutMillis, TimeUnit.MILLISECONDS);
            } catch (ExecutionException e) {
                throw new RuntimeException(e);
            } catch (InterruptedException e) {
                throw e;
            } catch (TimeoutException e) {
                // A timeout is reported the same way as an interrupt, so callers cannot tell them
                // apart.
                throw new InterruptedException("timeout");
            }
        } catch (Throwable thrown) {
            // The outer catch also sees the exceptions thrown just above and rethrows them
            // unchanged. Errors and RuntimeExceptions from submit, such as
            // RejectedExecutionException, pass through as they are.
            throw rethrowUnchecked(thrown);
        }
    }

    // rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable th) throws T {
        throw (T) th;
    }

    private static class ReplyRunnable<T> implements Runnable {
        private Callable<T> callable;
        private ResultCallback<T> callback;
        private Handler handler;

        ReplyRunnable(Handler handler, Callable<T> callable, ResultCallback<T> resultCallback) {
            this.callable = callable;
            this.callback = resultCallback;
            this.handler = handler;
        }

        @Override
        public void run() {
            T result = null;
            try {
                // Only Exception is caught; an Error ends this run and nothing is posted.
                result = this.callable.call();
            } catch (Exception e) {
                // a failed call delivers null
            }
            final ResultCallback<T> resultCallback = this.callback;
            final T finalResult = result;
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    resultCallback.onResult(finalResult);
                }
            });
        }
    }

    private static class PriorityThreadFactory implements ThreadFactory {

        private static class PriorityThread extends Thread {
            private final int priority;

            PriorityThread(Runnable runnable, String str, int i) {
                super(runnable, str);
                this.priority = i;
            }

            @Override
            public void run() {
                // the priority is applied from inside the new thread
                android.os.Process.setThreadPriority(this.priority);
                // Runs the Runnable given to the constructor, which is the pool's worker loop.
                super.run();
            }
        }

        private String namePrefix;
        private int priority;

        PriorityThreadFactory(String str, int i) {
            this.namePrefix = str;
            this.priority = i;
        }

        @Override
        public Thread newThread(Runnable runnable) {
            // Every thread from one factory gets the same name, the prefix itself.
            return new PriorityThread(runnable, this.namePrefix, this.priority);
        }
    }
}
