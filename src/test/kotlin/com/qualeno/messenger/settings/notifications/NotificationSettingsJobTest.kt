package com.qualeno.messenger.settings.notifications

import android.app.NotificationManager
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.qualeno.messenger.data.MuteKeywordStore
import com.qualeno.messenger.push.PushRegistrar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Through the app's start (Me tab → Settings → Notifications): a message tone and a
 * vibrate mode are picked and conversation tones turned off, each landing in SettingsPrefs and in
 * the message notification channel PushRegistrar.applyTonePrefs makes for them; two muted keywords
 * are added after a one-letter one the screen refuses. The keyword dialog holds a text field, so
 * the screen is 320dp wide.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h891dp-xxhdpi")
class NotificationSettingsJobTest : NotificationAndUpdateSettingsTestBase() {
    private val prefs get() = app.container.settingsPrefs
    private val keywords get() = MuteKeywordStore(app)

    @Before
    fun defaults() {
        prefs.messageTone = "Default"
        prefs.vibrateMode = "Default"
        prefs.conversationTones = true
        keywords.clear()
        keywords.enabled = true
    }

    private fun channel(id: String) = app.getSystemService(NotificationManager::class.java)!!.getNotificationChannel(id)

    private fun pick(row: String, option: String) {
        tapRow(row)
        waitFor("Cancel")
        compose.onNode(hasText(option) and hasClickAction()).performClick()
        waitGone("Cancel")
    }

    @Test
    fun setsTonesVibrationAndMutedKeywords() {
        inSettings("Notifications", "Conversation tones") {
            pick("Notification tone", "Chime")
            assertEquals("Chime", prefs.messageTone)
            assertNotNull(channel("messenger_messages_chime"))

            pick("Vibrate", "Off")
            assertEquals("Off", prefs.vibrateMode)
            assertNotNull(channel("messenger_messages_chime_novib"))
            assertEquals("messenger_messages_chime_novib", PushRegistrar.messageChannelIdFor(prefs))

            tapRow("Conversation tones")
            compose.waitUntil(10_000) { !prefs.conversationTones }
            assertNotNull(channel("messenger_messages_silent_novib"))

            tapRow("Muted keywords")
            waitFor("No muted keywords yet")
            val field = hasSetTextAction()
            type(field, "a")
            compose.onNode(hasText("Add") and hasClickAction()).performClick()
            waitFor("Use at least 2 characters")
            assertEquals(emptyList<String>(), keywords.list())

            compose.onNode(hasText("Dismiss") and hasClickAction()).performClick()
            waitGone("Use at least 2 characters")
            // The refused draft stays in the field: it is replaced by the next word.
            compose.onNode(field).performTextReplacement("promo")
            compose.waitUntil(10_000) { compose.onAllNodes(field and hasText("promo")).fetchSemanticsNodes().isNotEmpty() }
            compose.onNode(hasText("Add") and hasClickAction()).performClick()
            compose.waitUntil(10_000) { keywords.list() == listOf("promo") }
            type(field, "sale")
            compose.onNode(hasText("Add") and hasClickAction()).performClick()
            compose.waitUntil(10_000) { keywords.list() == listOf("promo", "sale") }
            waitFor("2 of 20 keywords")
            compose.onNode(hasText("Done") and hasClickAction()).performClick()
            waitGone("Add keyword")
            waitFor("2 keywords · on · device only")
        }
        assertFalse(prefs.conversationTones)
        assertEquals("Off", prefs.vibrateMode)
    }
}
