package app.sync;

import G4.D_2;

import M4.d_2;

/**
 * onRequest takes a continuation; onError gets only a message string.
 */
public interface DataListener {
  Object onRequest(String data, d_2<? super D_2> continuation);
  void onError(String error);
}
