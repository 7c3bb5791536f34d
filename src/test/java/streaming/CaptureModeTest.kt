package streaming

import android.content.pm.PackageInfo
import android.content.pm.ServiceInfo
import android.os.Build
import configuration.ConfigManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class CaptureModeTest {
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun release() = ConfigManager.getInstance.release(context)

    @Test
    fun theStubServiceWinsOverTheVendorAndCastIsTheFallback() {
        CaptureMode.initCaptureMode(context)
        assertEquals(CaptureMode.CAPTURE_MODE_CAST_API, CaptureMode.getDefaultModeOrNull())
        assertTrue(CaptureMode.isAllowedMode())

        ReflectionHelpers.setStaticField(Build::class.java, "MANUFACTURER", "Zebra Technologies")
        CaptureMode.initCaptureMode(context)
        assertEquals(CaptureMode.CAPTURE_MODE_ZEBRA_API, CaptureMode.getDefaultModeOrNull())

        shadowOf(context.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.lannotia.stubrc"
            services = arrayOf(ServiceInfo().apply {
                packageName = "com.lannotia.stubrc"
                name = "com.lannotia.stubrc.RemoteControlService"
            })
        })
        ConfigManager.getInstance.init(context)
        CaptureMode.initCaptureMode(context)
        assertEquals(CaptureMode.CAPTURE_MODE_STUB_API, CaptureMode.getDefaultModeOrNull())
        assertFalse(CaptureMode.isAllowedMode())
    }
}
