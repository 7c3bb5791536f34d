/*
 * Attaches a FutureCallback to a ListenableFuture by registering a CallbackRunner as the future's
 * listener on the given executor. When the future completes, the runner first tries Guava's fast
 * failure path. It then reads the value with getDone and routes it to onSuccess or onFailure.
 * getDone requires a finished future and waits uninterruptibly.
 */
package util.futures;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

import util.describe.Checks;
import util.describe.ToStringHelpers;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.Uninterruptibles;
import com.google.common.util.concurrent.internal.InternalFutureFailureAccess;
import com.google.common.util.concurrent.internal.InternalFutures;

public final class FutureCallbacks {

	public static <V> void addCallback(ListenableFuture<V> future, FutureCallback<? super V> callback, Executor executor) {
		// Only the callback is checked here, so a null future fails at addListener instead.
		Checks.checkNotNull(callback);
		Future<V> future2 = future;
		FutureCallbacks.CallbackRunner<V> runner = new FutureCallbacks.CallbackRunner<V>(future2, callback);
		future.addListener(runner, executor);
	}

	private static final class CallbackRunner<V> implements Runnable {
		final Future<V> future;
		final FutureCallback<? super V> callback;

		CallbackRunner(Future<V> future, FutureCallback<? super V> callback) {
			this.future = future;
			this.callback = callback;
		}

		public void run() {
			Future<V> future = this.future;
			// Futures that expose InternalFutureFailureAccess can report a failure directly
			// without going through get; a null result means no failure, and the normal path runs.
			if (future instanceof InternalFutureFailureAccess) {
				Throwable failure = InternalFutures.tryInternalFastPathGetFailure((InternalFutureFailureAccess) future);
				if (failure != null) {
					this.callback.onFailure(failure);
					return;
				}
			}

			Object value;
			try {
				value = FutureCallbacks.getDone(this.future);
			} catch (ExecutionException executionException) {
				this.callback.onFailure(executionException.getCause());
				return;
			} catch (RuntimeException | Error error) {
				this.callback.onFailure(error);
				return;
			}

			this.callback.onSuccess((V) value);
		}

		public String toString() {
			return ToStringHelpers.forObject(this).addValue(this.callback).toString();
		}
	}

	public static <V> V getDone(Future<V> future) throws ExecutionException {
		// A future that is not yet done fails this check instead of blocking in the
		// uninterruptible get.
		Checks.checkState(future.isDone(), "Future was expected to be done: %s", future);
		return Uninterruptibles.getUninterruptibly(future);
	}
}
