/*
 * Suspending calls for sending request content and fetching data, each keyed by a request id.
 */
package app.sync;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

public interface RemoteDataSource {
  Object sendRequest(String requestId, String content, Continuation<? super Unit> continuation);
  Object fetchData(String requestId, String requestData, Continuation<? super Unit> continuation);
}
