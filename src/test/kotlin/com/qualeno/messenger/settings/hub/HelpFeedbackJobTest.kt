package com.qualeno.messenger.settings.hub

import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import android.app.Application
import com.qualeno.messenger.stubs.callArea
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Settings → Help and feedback: feedback goes to the user's
 * own app through a chooser, and About shows the server's readiness checklist as the stand-in works
 * it out from its state; a change on the server shows after "Refresh readiness".
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h891dp-xxhdpi")
class HelpFeedbackJobTest : SettingsHubTestBase() {
    @Test
    fun feedbackAndAboutReadiness() = inSettingsHub { scenario ->
        tapRow("Help and feedback")
        waitFor("Send feedback")

        tapRow("Send feedback")
        val chooser = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("v1.02.91 (293)"))

        tapRow("About")
        waitFor("Server: checklist incomplete (see readiness)")
        val users = synchronized(server.state) { server.state.users.size }
        waitFor("$users users", substring = true)
        waitFor("sfu · hold")
        waitFor("push · hold")
        waitFor("realtime · ok")

        // The SFU is switched on at the server: a refresh shows it ready, the push check still holds.
        synchronized(server.state) { server.state.callArea.sfuEnabled = true }
        try {
            tapRow("Refresh readiness")
            waitFor("sfu · ok")
            waitFor("push · hold")
            waitFor("Server: checklist incomplete (see readiness)")
        } finally {
            synchronized(server.state) { server.state.callArea.sfuEnabled = false }
        }
        // About's back arrow has no label; the phone's back returns to help.
        pressBack(scenario)
        waitFor("Send feedback")
    }
}
