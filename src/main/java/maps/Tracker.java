/*
 * open returns a TrackerListener for the given keyset info, name and value, receiving progress and
 * completion calls.
 */
package maps;

import com.google.crypto.tink.monitoring.MonitoringKeysetInfo;

public interface Tracker {
  TrackerListener open(MonitoringKeysetInfo encoder, String name, String value);
  
  interface TrackerListener {
    void onDone();
    
    void onProgress(int percent, long position);
  }
}
