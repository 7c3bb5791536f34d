package app.storage

import android.content.Context
import android.os.storage.StorageManager
import android.os.storage.StorageVolume

/**
 * Mount path of a storage volume, read through the hidden StorageVolume.getPath().
 */
fun volumePath(volume: StorageVolume): String =
    StorageVolume::class.java.getMethod("getPath").invoke(volume) as String

object VolumeUtils {

    @JvmStatic
    fun getVolumes(context: Context): List<StorageVolume> =
        (context.getSystemService(Context.STORAGE_SERVICE) as StorageManager).storageVolumes

    @JvmStatic
    fun getVolumePath(volume: StorageVolume): String = volumePath(volume)

    @JvmStatic
    fun getVolumeState(storageManager: StorageManager, volume: StorageVolume): String = volume.state
}
