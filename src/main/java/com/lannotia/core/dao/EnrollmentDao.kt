/*
 * Room access to enrollment rows, where the row with version 1 is the active one. Saving demotes
 * the current active row to 0 before inserting the new one as 1, and every write is a REPLACE
 * insert that overwrites a row with the same key.
 */
package com.lannotia.core.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import app.audit.store.EnrollmentData

@Dao
interface EnrollmentDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertEnrollmentData(enrollment: EnrollmentData)

    @Query("SELECT * FROM enrollment")
    suspend fun getAllEnrollmentData(): List<EnrollmentData>

    // The active enrollment is the first one with status 1
    @Transaction
    suspend fun getEnrollmentData(): EnrollmentData? {
        // Loads every row and filters in memory; if several rows have version 1, the first
        // returned wins.
        val data = getAllEnrollmentData().filter { it.version == 1 }
        return data.firstOrNull()
    }

    @Transaction
    suspend fun invalidateEnrollmentData() {
        val first = getEnrollmentData()
        first?.let {
            it.version = 0
            insertEnrollmentData(it)
        }
    }

    @Transaction
    suspend fun saveEnrollmentData(enrollment: EnrollmentData) {
        // Demotion must come first: done after the insert, this lookup would find and demote the
        // new row.
        val first = getEnrollmentData()
        first?.let {
            it.version = 0
            insertEnrollmentData(it)
        }
        enrollment.apply {
            createdAt = System.currentTimeMillis()
            expiresAt = System.currentTimeMillis()
            version = 1
        }
        insertEnrollmentData(enrollment)
    }

    @Transaction
    suspend fun updateDeviceInfoXml(xml: String) {
        val enrollment = getEnrollmentData()
        enrollment?.let {
            it.label = xml
            it.expiresAt = System.currentTimeMillis()
            insertEnrollmentData(it)
        }
    }
}
