/*
 * Room DAO contract for session history, session and enrollment audit events, and chat messages.
 * Methods taking a Continuation hand back their result through it, LiveData and Flow methods give
 * observable query results, and the void methods run directly on the caller's thread.
 * PurgeDefaults supplies a default for purgeSessionData: when the caller leaves the query out, it
 * deletes session rows whose start is more than 90 days in the past.
 */
package com.lannotia.core.dao;

import androidx.lifecycle.LiveData;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

import app.audit.store.ChatMessageData;
import app.audit.store.SessionData;

public abstract interface SessionDao {
  abstract LiveData<List<AuditSessionEventData>> getSessionsByAnchor(final String anchor_url);

  /**
   * Runs whatever raw query it is given and returns an Integer through the continuation.
   */
  abstract Object purgeSessionData(final SupportSQLiteQuery query,
      final Continuation<? super Integer> continuation);

  abstract Object getSessionList(final Continuation<? super List<SessionData>> continuation);

  abstract Flow<List<AuditSessionEventData>> observeSessionEvents(final String session_handle);

  abstract LiveData<List<AuditSessionEventData>> getAllSessions();

  abstract LiveData<List<AuditEnrollEventData>> getAllAuditEvents();

  abstract Flow<List<ChatMessageData>> observeEnrollments(final String session_handle);

  abstract Object insertSession(final SessionData session,
      final Continuation<? super Unit> continuation);

  abstract void updateSession(final AuditSessionEventData event);

  abstract void insertEnrollment(final ChatMessageData message);

  abstract void insertAuditEvent(final AuditEnrollEventData event);

  abstract ChatMessageData findEnrollment(final String anchor_url,
      final String enroll_id);

  public static final class PurgeDefaults {
    private final static long retentionCutoff(final SessionDao dao) {
      // The L suffix makes the product a long: 90 × 24 × 60 × 60 × 1000 = 7,776,000,000 ms, which
      // would overflow an int.
      long retentionMillis = 90L * 24 * 60 * 60 * 1000;
      return System.currentTimeMillis() - retentionMillis;
    }

    public final static Object purgeSessionDataDefaults(final SessionDao dao, final SupportSQLiteQuery query,
        final Continuation<? super Integer> continuation, final int mask,
        final Object handler) {
      SessionDao target = dao;
      SupportSQLiteQuery purgeQuery = query;
      // A non-null handler is refused with an exception; only a null handler takes the default
      // path.
      if(handler != null) {
        throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: purgeSessionData");
      } else {
         {
          // Bit 0 of mask set means the caller left the query out, so the given query is replaced;
          // with mask 0 the caller's query runs unchanged.
          if ((mask & 1) != 0) {
            // The cutoff is worked out on each call, so rows whose session_start is more than 90
            // days before now are removed.
            purgeQuery = (new SimpleSQLiteQuery("DELETE FROM session_history WHERE session_start < " + retentionCutoff(target)));
          }

          return target.purgeSessionData(purgeQuery, continuation);
        }
      }
    }
  }
}
