package healthcheck

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.lannotia.enrollment.health.EnrollmentHealthCheckWorker
import java.util.concurrent.TimeUnit

/**
 * Schedules the enrollment health check: every 12 hours, the life of an anchor session token, and
 * at once when the device is not enrolled. The worker retries until the enrollment holds.
 */
object HealthCheckScheduler {

    const val WORK_NAME = "enrollment.health.check"
    private const val PERIOD_HOURS = 12L

    fun schedule(context: Context, enrolled: Boolean) {
        val request = PeriodicWorkRequest.Builder(EnrollmentHealthCheckWorker::class.java, PERIOD_HOURS, TimeUnit.HOURS)
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .setInitialDelay(if (enrolled) PERIOD_HOURS else 0L, TimeUnit.HOURS)
            .build()
        WorkManager.getInstance(context)
            .enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.UPDATE, request)
    }
}
