/*
 * Reads session audit history from the AssistDatabase. The full history is fetched once at
 * construction and reused, while a per-handle list is requested from the database on each call.
 */
package app.assist.viewmodel;

import kotlin.jvm.internal.Intrinsics;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.lannotia.core.dao.AssistDatabase;
import com.lannotia.core.dao.AuditSessionEventData;

import java.util.List;

public final class SessionViewModel extends AndroidViewModel {
   private final LiveData<List<AuditSessionEventData>> sessions;

   public SessionViewModel(Application application) {
      super(application);
      Intrinsics.checkNotNullParameter(application, "application");
      AssistDatabase.Companion companion = AssistDatabase.Companion;
      Context applicationContext = this.getApplication().getApplicationContext();
      Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
      // Built from the application context, so the query is not tied to an activity.
      this.sessions = companion.getInstance(applicationContext).getSessionHistory();
   }

   public final LiveData<List<AuditSessionEventData>> getSessions() {
      return this.sessions;
   }

   /**
    * Nothing is cached here, so a caller should keep the LiveData it gets rather than calling
    * again on every observe; a null handle is rejected.
    */
   public final LiveData<List<AuditSessionEventData>> getSessionsByHandle(String sessionHandle) {
      Intrinsics.checkNotNullParameter(sessionHandle, "sessionHandle");
      AssistDatabase.Companion companion = AssistDatabase.Companion;
      Context applicationContext = this.getApplication().getApplicationContext();
      Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
      return companion.getInstance(applicationContext).getSessionsByHandle(sessionHandle);
   }
}
