/*
 * Exposes every AuditEnrollEventData record from the AssistDatabase as a LiveData list for a log
 * screen.
 */
package app.assist.viewmodel;

import kotlin.jvm.internal.Intrinsics;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.lannotia.core.dao.AssistDatabase;
import com.lannotia.core.dao.AuditEnrollEventData;

import java.util.List;

public final class LogViewModel extends AndroidViewModel {
   private final LiveData<List<AuditEnrollEventData>> entries;

   public LogViewModel(Application application) {
      super(application);
      Intrinsics.checkNotNullParameter(application, "application");
      AssistDatabase.Companion companion = AssistDatabase.Companion;
      Context applicationContext = this.getApplication().getApplicationContext();
      Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
      // The query is issued once, at construction, through the application context rather than an
      // activity, and getEntries hands this same LiveData to every observer.
      this.entries = companion.getInstance(applicationContext).getAllAuditEvents();
   }

   public final LiveData<List<AuditEnrollEventData>> getEntries() {
      return this.entries;
   }
}
