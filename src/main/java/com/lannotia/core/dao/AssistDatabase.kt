/*
 * Room database holding session history, enrollment, audit event and chat message tables, built
 * once as a shared instance. getInstance builds it with hand-written migrations from versions 1
 * and 3. It then copies the first enrollment from OldEnrollmentDatabase into the new enrollment
 * table and clears the old store. Instance methods forward to the two DAOs, and wrap suspend calls
 * in CompletableFuture through GlobalScope for callers that cannot suspend. saveSession also
 * pushes each saved value into the LiveData that getCurrentSession exposes.
 */
package com.lannotia.core.dao

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.audit.store.ChatMessageData
import app.audit.store.EnrollmentData
import app.audit.store.SessionData
import com.lannotia.core.dao.v2.OldEnrollmentDatabase
import com.google.gson.Gson
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.future.future
import kotlinx.coroutines.runBlocking
import java.util.concurrent.CompletableFuture

abstract class AssistDatabase : RoomDatabase() {

    companion object {
        /**
         * Cached singleton, set inside the lock in getInstance and returned on every later call,
         * whose Context is then unused.
         */
        private var instance: AssistDatabase? = null

        /**
         * Each Migration names its start and end versions, and Room applies a path of them from
         * the stored version up to the current one.
         */
        private val migration13 = object : Migration(1, 3) {
            override fun migrate(database: SupportSQLiteDatabase) = migrate1To3(database)
        }

        private val migration14 = object : Migration(1, 4) {
            override fun migrate(database: SupportSQLiteDatabase) = migrate1To4(database)
        }

        /**
         * Reuses the 1→4 statements. On a version 3 database the session_history and enrollment
         * tables and their index already exist and are skipped by IF NOT EXISTS, so only the two
         * audit tables and chat_messages_db get created.
         */
        private val migration34 = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) = migrate1To4(database)
        }

        @Synchronized
        fun getInstance(context: Context) : AssistDatabase {
            // The method is @Synchronized and the block locks the same companion object again, so
            // one caller at a time can build the database. The old-data migration runs inside that
            // lock and blocks the caller until it ends.
            return instance ?: synchronized(this) {
                Room.databaseBuilder(context, AssistDatabase::class.java, "assist_db").addMigrations(migration13, migration14, migration34).build().also {
                    instance = it
                    // Runs after instance is set, so the saveEnrollment call inside it uses the
                    // database just built. It runs only on the call that builds the instance.
                    migrateOldEnrollmentData(context, it)
                }
            }
        }


        /**
         * Creates the session_history and enrollment tables and the unique index on anchor_url
         * plus created_time. Every statement uses IF NOT EXISTS, so running it over existing
         * tables changes nothing.
         */
        private fun migrate1To3(db : SupportSQLiteDatabase) {
            db.execSQL("CREATE TABLE IF NOT EXISTS `session_history` (`session_handle` TEXT NOT NULL, `session_start` INTEGER NOT NULL, `session_end` INTEGER NOT NULL, `status_code` INTEGER NOT NULL, `status_description` TEXT NOT NULL, `meta_data` TEXT NOT NULL, PRIMARY KEY(`session_handle`))")
            db.execSQL("CREATE TABLE IF NOT EXISTS `enrollment` (`anchor_url` TEXT NOT NULL, `enroll_id` TEXT NOT NULL, `pin` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `enroll_key` TEXT NOT NULL, `uuid` TEXT NOT NULL, `identifiers` TEXT NOT NULL, `device_info_xml` TEXT NOT NULL, `created_time` INTEGER NOT NULL, `updated_time` INTEGER NOT NULL, `active` INTEGER NOT NULL, `certificate` BLOB NOT NULL)")
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_enrollment_anchor_url_created_time` ON `enrollment` (`anchor_url`, `created_time`)")
        }

        /**
         * Same statements as migrate1To3 plus the two audit event tables and chat_messages_db. The
         * audit tables use an autoincrement id, and the chat table uses a text id.
         */
        private fun migrate1To4(db : SupportSQLiteDatabase) {
            db.execSQL("CREATE TABLE IF NOT EXISTS `session_history` (`session_handle` TEXT NOT NULL, `session_start` INTEGER NOT NULL, `session_end` INTEGER NOT NULL, `status_code` INTEGER NOT NULL, `status_description` TEXT NOT NULL, `meta_data` TEXT NOT NULL, PRIMARY KEY(`session_handle`))")
            db.execSQL("CREATE TABLE IF NOT EXISTS `enrollment` (`anchor_url` TEXT NOT NULL, `enroll_id` TEXT NOT NULL, `pin` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `enroll_key` TEXT NOT NULL, `uuid` TEXT NOT NULL, `identifiers` TEXT NOT NULL, `device_info_xml` TEXT NOT NULL, `created_time` INTEGER NOT NULL, `updated_time` INTEGER NOT NULL, `active` INTEGER NOT NULL, `certificate` BLOB NOT NULL)")
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_enrollment_anchor_url_created_time` ON `enrollment` (`anchor_url`, `created_time`)")
            db.execSQL("CREATE TABLE IF NOT EXISTS `audit_session_events_db` (`session_handle` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `event_json` TEXT NOT NULL, `event_type` INTEGER NOT NULL, `desc` TEXT NOT NULL, `meta_data_json` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)")
            db.execSQL("CREATE TABLE IF NOT EXISTS `audit_enroll_events_db` (`timestamp` INTEGER NOT NULL, `event_json` TEXT NOT NULL, `event_type` INTEGER NOT NULL, `desc` TEXT NOT NULL, `meta_data_json` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)")
            db.execSQL("CREATE TABLE IF NOT EXISTS `chat_messages_db` (`session_handle` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `type` INTEGER NOT NULL, `from` TEXT NOT NULL, `fromId` INTEGER NOT NULL, `to` TEXT NOT NULL, `toId` INTEGER NOT NULL, `data` BLOB NOT NULL, `state` INTEGER NOT NULL, `id` TEXT NOT NULL, PRIMARY KEY(`id`))")
        }

        /**
         * Migrate database
         * Move all data from an old database to the new database
         *
         * @param context
         * @param database
         */
        private fun migrateOldEnrollmentData(context: Context, database: AssistDatabase) {
            // runBlocking lets this non-suspending path call the suspend saveEnrollment. The early
            // return leaves both databases untouched when the old store has no row.
            runBlocking {
                //Check if the old database holds an enrollment
                val data = OldEnrollmentDatabase.getInstance(context).getAll().firstOrNull() ?: return@runBlocking

                //Migrate!
                val enrollment = EnrollmentData(data.anchorUrl, data.enrollId, data.pin)
                // Old fields are remapped: uuid becomes token and enrollKey becomes deviceName,
                // and the device info bytes are decoded as UTF-8 into label when present.
                enrollment.token = data.uuid
                enrollment.deviceName = data.enrollKey
                enrollment.version = 1
                if (data.deviceInfoXml != null) {
                    enrollment.label = String(data.deviceInfoXml!!, Charsets.UTF_8)
                }

                //Transform identifiers to extras
                var emmid = ""
                var tenant = ""
                var tenantId = ""
                var altId = ""
                if(data.identifiers != null){
                    // identifiers is a semicolon-separated list, and each segment is matched with
                    // contains rather than a prefix test. The tenantid branch must come before
                    // tenant, because any segment containing tenantid also contains tenant. For
                    // example, emmid=ab;tenantid=7 gives emmid ab and tenantId 7. A segment
                    // matching none of the four keys is dropped, and a later match overwrites an
                    // earlier one.
                    for(identifies in data.identifiers?.split(";")!!){
                        if(identifies.contains("emmid")){
                            emmid = identifies.substring(6)
                        }else if(identifies.contains("tenantid")){
                            tenantId = identifies.substring(9)
                        }
                        else if(identifies.contains("tenant")){
                            // Unlike the other keys, the tenant segment is kept whole with its key
                            // text included.
                            tenant = identifies
                        }
                        else if(identifies.contains("altId")){
                            altId = identifies.substring(6)
                        }
                    }
                }

                //Create extras
                val extras: HashMap<String, String?> = HashMap<String, String?>()
                extras.put("emmid", emmid)
                // Both tenant values are joined with a semicolon. With tenantId 7 and segment
                // tenant=x, the stored value is 7;tenant=x.
                extras.put("tenantid", "$tenantId;$tenant")
                extras.put("altId", altId)

                // Gson writes the map as one JSON object with the three keys and their string
                // values.
                enrollment.extrasJson = Gson().toJson(extras)

                //Save the new enrollment
                database.saveEnrollment(enrollment)

                //Clear the old database
                OldEnrollmentDatabase.getInstance(context).deleteAll()
            }
        }

    }

    abstract fun getSessionDao(): SessionDao

    abstract fun getEnrollmentDao(): EnrollmentDao

    /**
     * Holds the last session passed to saveSession. postValue lets that call run off the main
     * thread, and observers receive the value later on the main thread.
     */
    private val currentSession = MutableLiveData<AuditSessionEventData>()

    // === Audit events
    fun getAllAuditEvents() : LiveData<List<AuditEnrollEventData?>?> {
        return getSessionDao().getAllAuditEvents()
    }

    // === AuditSessionEventData handling
    fun getSessionHistory(): LiveData<List<AuditSessionEventData?>?> {
        return getSessionDao().getAllSessions()
    }

    fun getSessionsByHandle(sessionHandle: String): LiveData<List<AuditSessionEventData?>?> {
        return getSessionDao().getSessionsByAnchor(sessionHandle)
    }

    fun observeSessions(sessionHandle: String): Flow<List<AuditSessionEventData>> {
        return getSessionDao().observeSessionEvents(sessionHandle)
    }

    // === Other calls
    // Work with Chat events
    fun getChatMessage(sessionHandle: String, id: String): ChatMessageData? {
        // Returns null when the DAO finds no chat message for this session handle and id.
        return getSessionDao().findEnrollment(sessionHandle, id)
    }

    fun observeChatMessages(sessionHandle: String): Flow<List<ChatMessageData>> {
        return getSessionDao().observeEnrollments(sessionHandle)
    }

    // ===== SessionData specific accesses
    suspend fun getAllSessions(): List<SessionData> {
        return getSessionDao().getSessionList()
    }

    /**
     * @return the home enrollment data
     */

    suspend fun getHomeEnrollment(): EnrollmentData? {
        return getEnrollmentDao().getEnrollmentData()
    }

    fun getHomeEnrollmentAsync(): CompletableFuture<EnrollmentData?> {
        // The future runs on GlobalScope's default dispatcher, tied to no lifecycle, and completes
        // exceptionally if the suspend call throws.
        return GlobalScope.future {
            return@future getHomeEnrollment()
        }
    }

    fun getCurrentSession(): LiveData<AuditSessionEventData> {
        return currentSession
    }


    suspend fun invalidateEnrollmentData() {
        getEnrollmentDao().invalidateEnrollmentData()
    }

    /**
     * Like the other Async wrappers, this starts the work at once and does not wait for it.
     * Callers use the returned future to learn when it has finished.
     */
    fun invalidateEnrollmentDataAsync(): CompletableFuture<Any> {
        return GlobalScope.future { ->
            invalidateEnrollmentData()
        }
    }

    fun purgeSessionDataAsync(): CompletableFuture<Any> {
        return GlobalScope.future { ->
            purgeSessionData()
        }
    }

    fun saveChatMessage(chatMessageData: ChatMessageData) {
        getSessionDao().insertEnrollment(chatMessageData)
    }

    fun saveAuditEvent(data : AuditEnrollEventData) {
        getSessionDao().insertAuditEvent(data)
    }

    fun saveSession(data: AuditSessionEventData) {
        // The row is handed to the DAO before posting, so currentSession only shows a session the
        // DAO has already been given.
        getSessionDao().updateSession(data)
        currentSession.postValue(data)
    }

    suspend fun saveEnrollment(enrollmentData: EnrollmentData) {
        getEnrollmentDao().saveEnrollmentData(enrollmentData)
    }

    fun saveEnrollmentAsync(enrollmentData: EnrollmentData): CompletableFuture<Any> {
        return GlobalScope.future { ->
            saveEnrollment(enrollmentData)
        }
    }

    /**
     * sessionData may be null here, and it is passed as is to insertSession.
     */
    suspend fun saveSessionData(sessionData: SessionData?) {
        getSessionDao().insertSession(sessionData)
    }

    fun saveSessionDataAsync(sessionData: SessionData): CompletableFuture<Any> {
        return GlobalScope.future { ->
            saveSessionData(sessionData)

        }
    }

    /**
     * Updates the stored device info XML
     *
     * @param xml
     */
    fun updateDeviceInfoXmlAsync(xml: String): CompletableFuture<Any> {
        // The future's work is the private deleteEnrollment, which passes xml on to
        // EnrollmentDao.updateDeviceInfoXml.
        return GlobalScope.future { ->
            deleteEnrollment(xml)
        }
    }

    private suspend fun purgeSessionData() {
        // Hands the current continuation, the DAO and fixed arguments to
        // SessionDao.PurgeDefaults.purgeSessionDataDefaults. If that call returns the suspension
        // marker, this coroutine resumes when the call completes. Otherwise its result takes
        // effect at once.
        suspendCoroutineUninterceptedOrReturn { SessionDao.PurgeDefaults.purgeSessionDataDefaults(getSessionDao(), null, it, 1, null) }

    }

    private suspend fun deleteEnrollment(deviceInfoXml: String) {
        getEnrollmentDao().updateDeviceInfoXml(deviceInfoXml)
    }

}
