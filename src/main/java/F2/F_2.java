package F2;

import android.content.Context;
import android.util.SparseIntArray;

import com.google.errorprone.annotations.ResultIgnorabilityUnspecified;

public final class F_2 {

  /**
   * Cache keyed by result code; -1 from a lookup means no entry.
   */
  private final SparseIntArray a = new SparseIntArray();
  private C2.g_2 b;

  public F_2(C2.g_2 helper){
    n_2.j(helper);
    this.b = helper;
  }

  /**
   * Only reads the cache; context is not used.
   */
  public final int a(Context context, int resultCode){
    return this.a.get(resultCode, -1);
  }

  @ResultIgnorabilityUnspecified
  public final int b(Context context, D2.a_2.f_2 info){
    n_2.j(context);
    n_2.j(info);

    // Returns 0 without touching the cache when info.g() is false.
    if(!info.g()) return 0;

    int resultCode = info.h();
    int result = a(context, resultCode);
    if(result == -1){
      boolean flag = false;

      for(int i = 0; i < this.a.size(); ++i){
        int keyAt = this.a.keyAt(i);
        // A cached 0 for any larger code makes this code 0 too, without calling the helper.
        if(keyAt > resultCode && this.a.get(keyAt) == 0){
          flag = true;
          break;
        }
      }

      if(flag){
        result = 0;
      } else {
        result = this.b.f(context, resultCode);
      }

      // Every computed result is cached, including 0.
      this.a.put(resultCode, result);
      return result;
    }

    return result;
  }

  /**
   * Empties the cache so the next lookups call the helper again.
   */
  public final void c(){
    this.a.clear();
  }
}
