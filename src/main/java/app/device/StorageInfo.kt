/*
 * Reports the total, free and used bytes of one storage volume as InfoItem rows with ids 1801 to
 * 1803. getStorageEntries picks the first non-emulated volume whose description looks like an SD
 * card, and getInternalStorageEntries picks the first non-removable volume. Both return an empty
 * list unless the chosen volume is mounted. Both share getVolumeSizes, which reads block counts
 * with StatFs at the path given by volumePath.
 */
package app.device

import android.content.Context
import android.os.Environment
import android.os.StatFs
import android.os.storage.StorageManager
import android.os.storage.StorageVolume
import app.storage.volumePath
import java.io.File
import java.lang.reflect.InvocationTargetException

@Throws(IllegalAccessException::class, NoSuchMethodException::class, InvocationTargetException::class)
fun DeviceInfoCollector.getStorageEntries(context: Context): List<InfoItem> {
    val tempList = mutableListOf<InfoItem>()
    val storageManager = context.getSystemService(Context.STORAGE_SERVICE) as StorageManager
    val storageVolumeList = storageManager.storageVolumes

    // The card is found by its user-visible description through isSdName, so a card whose
    // description contains none of the listed words is not reported.
    val sdVolumeName = storageVolumeList.firstOrNull {
        it.isEmulated.not() && it.getDescription(context).isSdName()
    }

    if (sdVolumeName != null && sdVolumeName.state == Environment.MEDIA_MOUNTED) {
        val storageInfo = getVolumeSizes(sdVolumeName)
        tempList.add(InfoItem(1801, "Total", "${storageInfo.first} B"))
        tempList.add(InfoItem(1802, "Free", "${storageInfo.second} B"))
        tempList.add(InfoItem(1803, "In use", "${storageInfo.third} B"))
    }

    return tempList
}

@Throws(IllegalAccessException::class, NoSuchMethodException::class, InvocationTargetException::class)
fun DeviceInfoCollector.getInternalStorageEntries(context: Context): List<InfoItem> {
    val tempList = mutableListOf<InfoItem>()
    val storageManager = context.getSystemService(Context.STORAGE_SERVICE) as StorageManager
    val storageVolumeList = storageManager.storageVolumes

    val sdVolumeName = storageVolumeList.first { it.isRemovable.not() }

    if (sdVolumeName != null && sdVolumeName.state == Environment.MEDIA_MOUNTED) {
        val storageInfo = getVolumeSizes(sdVolumeName)
        tempList.add(InfoItem(1801, "Total", "${storageInfo.first} B"))
        tempList.add(InfoItem(1802, "Free", "${storageInfo.second} B"))
        tempList.add(InfoItem(1803, "In use", "${storageInfo.third} B"))
    }

    return tempList
}

@Throws(IllegalAccessException::class, NoSuchMethodException::class, InvocationTargetException::class)
private fun getVolumeSizes(volume: StorageVolume): Triple<Long, Long, Long> {
    val file = File(volumePath(volume))
    // A missing path gives three zeros, so the rows are still added, each showing 0 B.
    if (!file.exists()) return Triple(0L, 0L, 0L)
    val statFs = StatFs(file.path)
    val blockSize = statFs.blockSizeLong
    val totalBlocks = statFs.blockCountLong
    val availableBlocks = statFs.availableBlocksLong

    var total = blockSize * totalBlocks
    val free = blockSize * availableBlocks
    // Used counts every block not available to the app. With 4096-byte blocks, 1000 total and 300
    // available, total is 4096000, free is 1228800 and used is 2867200.
    val used = blockSize * (totalBlocks - availableBlocks)

    if (total < used + free)
        total = used + free

    return Triple(total, free, used)
}

/**
 * Matching is case-sensitive against the fixed list, so "SD card" and "Tarjeta SD" match but a
 * description of just "Sd" does not.
 */
private fun String.isSdName() = listOf("SD", "sd", "card", "Tarjeta").any { contains(it, ignoreCase = false) }    // "Tarjeta SD" in Spanish!
