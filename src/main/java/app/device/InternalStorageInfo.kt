/*
 * Reports the total, free and used size of internal storage as three InfoItem rows with ids 1101
 * to 1103. From Android 10 the sizes come from StorageStatsManager for the primary volume as
 * formatted text; earlier releases read StatFs on the data directory and give raw byte counts,
 * with the total rounded up to a power of two.
 */
package app.device

import android.app.usage.StorageStatsManager
import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.os.storage.StorageManager
import android.text.format.Formatter
import androidx.annotation.RequiresApi
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.UUID
import kotlin.math.log10
import kotlin.math.pow

/**
 * DecimalFormat is not thread-safe, so each thread gets its own instance; "#,##0.#" gives grouping
 * and at most one decimal.
 */
private val numberFormat =
    object : ThreadLocal<NumberFormat?>() {
        override fun initialValue(): NumberFormat {
            return DecimalFormat("#,##0.#")
        }
    }

fun DeviceInfoCollector.getStorageInfo(c: Context): List<InfoItem> {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        primaryVolumeInfo(c)
    } else {
        internalStorageInfo()
    }
}

private fun internalStorageInfo(): List<InfoItem> {
    val items = ArrayList<InfoItem>()

    val path = Environment.getDataDirectory()

    if (path != null && path.exists()) {
        val stat = StatFs(path.path)

        val blockSize = stat.blockSizeLong
        val totalBlocks = stat.blockCountLong
        val availableBlocks = stat.availableBlocksLong

        var total = blockSize * totalBlocks
        val free = blockSize * availableBlocks
        val used = free + blockSize * (totalBlocks - availableBlocks)

        if (total < used) total = used

        // t is the total in MiB, the unit the rounding below works in.
        val t = total / 0x100000L

        var roundTotal: Long

        roundTotal = if (t > 8192L) {

            // The loop gives the smallest power of two that is at least t, e.g. t = 30000 gives b
            // = 32768, so 32 GiB is reported.
            var a = t - 1
            var b = 2L
            while ((a shr 1) != 0L) {
                a = a shr 1
                b = b shl 1
            }

            b * 1024L * 1024L
        } else {
            // Any total of 8192 MiB or less is reported as exactly 8 GiB.
            8L * 1024L * 1024L * 1024L
        }

        items.add(InfoItem(1101, "Total", "" + roundTotal + " B"))
        items.add(InfoItem(1102, "Free", "" + free + " B"))
        items.add(InfoItem(1103, "In Use", "" + (total - free) + " B"))
    }

    return items
}

@RequiresApi(api = Build.VERSION_CODES.O)
private fun DeviceInfoCollector.primaryVolumeInfo(c: Context): List<InfoItem> {

    val items = ArrayList<InfoItem>()

    val storageStatsManager = c.getSystemService(Context.STORAGE_STATS_SERVICE) as StorageStatsManager
    val stm = c.getSystemService(Context.STORAGE_SERVICE) as StorageManager

    val primaryStorage = stm.storageVolumes.firstOrNull { it.isPrimary }

    if (primaryStorage != null) {

        val uuid = if (primaryStorage.uuid.isNullOrBlank()) {
            StorageManager.UUID_DEFAULT
        } else {
            UUID.fromString(primaryStorage.uuid)
        }

        val total = storageStatsManager.getTotalBytes(uuid)
        val free = storageStatsManager.getFreeBytes(uuid)
        val occupied = total - free

        var strTotal = Formatter.formatFileSize(c, total)
        var strFree = Formatter.formatFileSize(c, free)
        var strUsed = Formatter.formatFileSize(c, occupied)

        val standardSizes = listOf(
            "8.00 GB",
            "16.00 GB",
            "32.00 GB",
            "64.00 GB",
            "128 GB",
            "256 GB",
            "512 GB",
            "1.00 TB",
        )

        // A system-formatted total that matches a common capacity label is kept; otherwise all
        // three values are reformatted with formatBytes so they share one unit style.
        if (!standardSizes.contains(strTotal)) {
            strTotal = formatBytes(c, total)
            strFree = formatBytes(c, free)
            strUsed = formatBytes(c, occupied)
        }

        items.add(InfoItem(1101, "Total", strTotal))
        items.add(InfoItem(1102, "Free", strFree))
        items.add(InfoItem(1103, "In Use", strUsed))
    }

    return items
}

/**
 * Divides by powers of 1024, e.g. 1,500,000,000 bytes gives power 3 and 1.397, shown as "1.4 GB";
 * zero or negative gives "0" with no unit.
 */
private fun DeviceInfoCollector.formatBytes(c: Context, bytes: Long): String {
    return try {
        if (bytes <= 0L) {
            "0"
        } else {
            val units = arrayOf(" B", " kB", " MB", " GB", " TB")
            val powerof1000 = (log10(bytes.toDouble()) / log10(1024.0)).toInt()
            val adjustedSize = bytes / 1024.0.pow(powerof1000)
            val formatter = numberFormat.get()

            buildString {
                this.append(formatter?.format(adjustedSize))
                this.append(units[powerof1000])
            }
        }
    } catch (ignore: Exception) {
        // Sizes of 1024 TB or more index past the units array, and the exception leads here to the
        // system formatter.
        Formatter.formatFileSize(c, bytes)
    }
}
