package com.lannotia.core.dao

import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import app.audit.store.EnrollmentData
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import com.lannotia.services.forgetInstances

@RunWith(RobolectricTestRunner::class)
class AssistDatabaseTest {
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun forgetDatabase() {
        // Each test has its own files; the shared instance must not outlive them.
        forgetInstances(AssistDatabase::class.java)
    }

    @Test
    fun postedAuditEventIsReadBackForItsSession() {
        AuditSessionEvent.FILE_COPY.begin("[a.txt] copy", "handle-1").post(context)

        val rows = runBlocking {
            withTimeout(10_000) { AssistDatabase.getInstance(context).observeSessions("handle-1").first { it.isNotEmpty() } }
        }

        val record = rows.single().toRecord()!!
        assertEquals(AuditSessionEvent.FILE_COPY, record.event)
        assertEquals(EventPhase.BEGIN, record.type)
        assertEquals("[a.txt] copy", record.desc)
        assertEquals("FileCopyBegin", record.getAuditAction()!!.action)
    }

    @Test
    fun savedEnrollmentBecomesTheOnlyActiveOne() = runBlocking {
        val db = AssistDatabase.getInstance(context)
        db.saveEnrollment(EnrollmentData("https://a.example", "e1"))
        db.saveEnrollment(EnrollmentData("https://b.example", "e2"))

        assertEquals("https://b.example", db.getHomeEnrollment()!!.anchorUrl)
        assertEquals(listOf(0, 1), db.getEnrollmentDao().getAllEnrollmentData().map { it.version })

        db.invalidateEnrollmentData()
        assertNull(db.getHomeEnrollment())
    }

    @Test
    fun aVersion3DatabaseIsMigratedAndRead() = runBlocking {
        // A device left at schema version 3 by the 1->3 path.
        val migrate1To3 = AssistDatabase.Companion::class.java
            .getDeclaredMethod("migrate1To3", SupportSQLiteDatabase::class.java).apply { isAccessible = true }
        val config = SupportSQLiteOpenHelper.Configuration.builder(context).name("assist_db")
            .callback(object : SupportSQLiteOpenHelper.Callback(3) {
                override fun onCreate(db: SupportSQLiteDatabase) { migrate1To3.invoke(AssistDatabase.Companion, db) }
                override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {}
            }).build()
        FrameworkSQLiteOpenHelperFactory().create(config).apply { writableDatabase; close() }

        assertNull(AssistDatabase.getInstance(context).getHomeEnrollment())
    }
}
