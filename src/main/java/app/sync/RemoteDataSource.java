package app.sync;

import G4.D_2;

import M4.d_2;

/**
 * Each call takes a continuation as its last argument and returns an Object.
 */
public interface RemoteDataSource {
  Object sendRequest(String requestId, String content, d_2<? super D_2> continuation);
  Object fetchData(String requestId, String requestData, d_2<? super D_2> continuation);
}
