/*
 * Sets call preferences to fixed starting values before each run, then walks from the chat list
 * through Settings to the Calls & video screen. There it changes two settings and reads
 * SettingsPrefs after each change. The ringtone check waits for the picker to close before
 * asserting, and the toggle check polls the preference itself, since the write may land after the
 * click returns.
 */
package com.qualeno.messenger.calls

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ActivityScenario
import com.qualeno.messenger.MainActivity
import com.qualeno.messenger.SignedInTestBase
import com.qualeno.messenger.data.KnownCallersStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * MainActivity → Me tab → Settings → "Video call settings" → the Calls & video screen; a
 * ringtone and "silence unknown callers" are changed there and land in SettingsPrefs.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h891dp-xxhdpi")
class CallVideoSettingsJobTest : SignedInTestBase() {

    /**
     * Runs before each test; Bob's direct chat gives the chat list a row to wait on before
     * navigating.
     */
    @Before
    fun withBob() = runBlocking {
        val bob = user("Bob")
        chatOf(bob).startDirect(phone = alice.phone)
        val prefs = app.container.settingsPrefs
        // Defaults are restored, then both values are set apart from what the test picks, so each
        // assertion can pass only through a change made on the screen.
        prefs.resetCallVideoDefaults()
        prefs.callRingtone = "Default"
        prefs.silenceUnknownCallers = false
        KnownCallersStore(app).clearAll()
    }

    /**
     * Fires the row's click semantics action directly instead of a touch at its position.
     */
    private fun tapRow(title: String) {
        compose.onNodeWithText(title).performSemanticsAction(SemanticsActions.OnClick)
    }

    @Test
    fun changeRingtoneAndSilenceUnknownCallers() {
        ActivityScenario.launch(MainActivity::class.java).use {
            waitFor("Bob")
            openSettingsHub()
            waitFor("Video call settings")
            tapRow("Video call settings")
            waitFor("Calls & video")

            tapRow("Ringtone")
            waitFor("Classic")
            // Matches only a clickable node with this text; onNode fails if more than one node
            // matches.
            compose.onNode(hasText("Classic") and hasClickAction()).performClick()
            // The picker closing shows the choice was taken before the preference is read.
            waitGone("Close")
            val prefs = app.container.settingsPrefs
            assertEquals("Classic", prefs.callRingtone)
            waitFor("Classic")

            tapRow("Silence unknown callers")
            // Polls the stored preference, not the UI, so the check waits for the toggle's write.
            compose.waitUntil(10_000) { prefs.silenceUnknownCallers }
            assertTrue(prefs.silenceUnknownCallers)
            // The ringtone chosen earlier stays unchanged by the toggle.
            assertEquals("Classic", prefs.callRingtone)
        }
    }
}
