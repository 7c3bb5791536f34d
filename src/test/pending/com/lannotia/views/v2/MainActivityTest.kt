package com.lannotia.views.v2

import android.content.ComponentName
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import app.auth.PrivacySettings
import com.lannotia.services.ApService
import com.lanrilor.rm.agent.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun start(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun MainActivity.destination() =
        (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .navController.currentDestination!!.id

    @Test
    fun startShowsTheHomeScreenWithTheVersionAndNoSessionButtonWithoutEnrollment() {
        val activity = start()

        assertEquals(R.id.connectingToLannoTia, activity.destination())
        assertEquals(context.getString(R.string.knoxAssist_version) + " : 1.0",
            activity.findViewById<TextView>(R.id.subtitle).text.toString())
        assertFalse(activity.findViewById<Button>(R.id.secondary_action).isEnabled)
    }

    @Test
    fun aFailedBindLeadsToThePrivacyAgreementUnlessThePolicyWasShown() {
        shadowOf(context).declareComponentUnbindable(ComponentName(context, ApService::class.java))

        assertEquals(R.id.privacyAgreement, start().destination())

        PrivacySettings.setPrivacyPolicyShown(context, true)
        assertEquals(R.id.connectingToLannoTia, start().destination())
    }
}
