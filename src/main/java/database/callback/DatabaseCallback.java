/*
 * Interface whose only method has a default that does nothing beyond rejecting a null database.
 */
package database.callback;

import kotlin.jvm.internal.Intrinsics;

import androidx.sqlite.db.SupportSQLiteDatabase;

public interface DatabaseCallback {
    default void onOpen(SupportSQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
    }
}
