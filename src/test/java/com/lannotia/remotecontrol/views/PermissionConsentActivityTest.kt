package com.lannotia.remotecontrol.views

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import app.binding.ScreenContentBinding
import com.lanrilor.rm.agent.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import permission.PermissionType

/** The remote-control permission walkthrough, opened as the in-session consent prompt opens it. */
@RunWith(RobolectricTestRunner::class)
class PermissionConsentActivityTest {
    @Test
    fun theScreenShowsTheMissingScreenCaptureWithItsFooterBound() {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, PermissionConsentActivity::class.java).setPackage(app.packageName)
            .putExtra("module_id", (-32767).toShort())
        val activity = Robolectric.buildActivity(PermissionConsentActivity::class.java, intent).setup().get()
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
        val binding = DataBindingUtil.findBinding<ScreenContentBinding>(content)!!
        assertSame(activity.findViewById<View>(R.id.footer_view), binding.footerView)
        assertEquals(PermissionType.SCREEN_CAST, binding.itemContent.item.requiredPermission)
    }
}
