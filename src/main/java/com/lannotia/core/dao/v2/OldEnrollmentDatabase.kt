package com.lannotia.core.dao.v2

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The enrollment store of the earlier version: one `enrollment` table in its own database file.
 * AssistDatabase reads it once, moves the enrollment into assist_db and empties it.
 */
class OldEnrollmentDatabase private constructor(context: Context) :
    SQLiteOpenHelper(context, "enrollment_db", null, 1) {

    class Enrollment(
        val anchorUrl: String,
        val enrollId: String,
        val pin: String,
        val uuid: String,
        val enrollKey: String,
        val identifiers: String?,
        val deviceInfoXml: ByteArray?
    )

    companion object {
        private var instance: OldEnrollmentDatabase? = null

        @Synchronized
        fun getInstance(context: Context): OldEnrollmentDatabase {
            return instance ?: OldEnrollmentDatabase(context.applicationContext).also { instance = it }
        }
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `enrollment` (`anchor_url` TEXT NOT NULL, `enroll_id` TEXT NOT NULL, `pin` TEXT NOT NULL, `enroll_key` TEXT NOT NULL, `uuid` TEXT NOT NULL, `identifiers` TEXT, `device_info_xml` BLOB)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    fun getAll(): List<Enrollment> {
        val result = ArrayList<Enrollment>()
        readableDatabase.rawQuery("SELECT anchor_url, enroll_id, pin, uuid, enroll_key, identifiers, device_info_xml FROM enrollment", null).use {
            while (it.moveToNext()) {
                result.add(Enrollment(it.getString(0), it.getString(1), it.getString(2), it.getString(3), it.getString(4),
                    if (it.isNull(5)) null else it.getString(5), if (it.isNull(6)) null else it.getBlob(6)))
            }
        }
        return result
    }

    fun deleteAll() {
        writableDatabase.delete("enrollment", null, null)
    }
}
