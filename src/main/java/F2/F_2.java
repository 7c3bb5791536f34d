/*
 * Caches Google Play services availability results per minimum APK version, so repeated checks for
 * the same client requirement skip the availability query. Call b to get a result, which may fill
 * the cache, and c to clear it (for example after services change). a only reads the cache and
 * never queries.
 */
package F2;

import android.content.Context;
import android.util.SparseIntArray;

import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.internal.Preconditions;

public final class F_2 {

  /**
   * Maps a required minimum APK version to the availability result found for it; a missing key
   * reads as -1.
   */
  private final SparseIntArray a = new SparseIntArray();
  private GoogleApiAvailabilityLight b;

  public F_2(GoogleApiAvailabilityLight helper){
    Preconditions.checkNotNull(helper);
    this.b = helper;
  }

  /**
   * The context is unused; only the cache is consulted, with -1 meaning not yet checked.
   */
  public final int a(Context context, int resultCode){
    return this.a.get(resultCode, -1);
  }

  public final int b(Context context, Api.Client info){
    Preconditions.checkNotNull(context);
    Preconditions.checkNotNull(info);

    // Returns 0 without touching the cache when info.requiresGooglePlayServices() is false.
    if(!info.requiresGooglePlayServices()) return 0;

    int resultCode = info.getMinApkVersion();
    int result = a(context, resultCode);
    if(result == -1){
      boolean flag = false;

      // A cached success (0) for a higher version implies this lower one is also met. For example,
      // with {20 -> 0} cached, a request for version 10 returns 0 without querying.
      for(int i = 0; i < this.a.size(); ++i){
        int keyAt = this.a.keyAt(i);
        if(keyAt > resultCode && this.a.get(keyAt) == 0){
          flag = true;
          break;
        }
      }

      if(flag){
        result = 0;
      } else {
        result = this.b.isGooglePlayServicesAvailable(context, resultCode);
      }

      // Both derived and queried results are cached, so the scan and query run at most once per
      // version until c clears the map.
      this.a.put(resultCode, result);
      return result;
    }

    return result;
  }

  public final void c(){
    this.a.clear();
  }
}
