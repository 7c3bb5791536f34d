/*
 * Callbacks for incoming data: a suspending request handler and an error report.
 */
package app.sync;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

public interface DataListener {
  Object onRequest(String data, Continuation<? super Unit> continuation);
  void onError(String error);
}
