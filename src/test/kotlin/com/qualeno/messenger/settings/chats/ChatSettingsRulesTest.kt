package com.qualeno.messenger.settings.chats

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.qualeno.messenger.data.AwayGreetingStore
import com.qualeno.messenger.features.chatsettings.ChatSettingsTestBase
import com.qualeno.messenger.stubs.businessAutomationOf
import com.qualeno.messenger.stubs.hiddenFor
import com.qualeno.messenger.stubs.socialPrefsOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The rules the chat settings rest on: clearing all chats clears them for Alice only; an away text longer than
 * 500 characters is cut to 500; "Keep chats archived" is kept on the phone and synced.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h891dp-xxhdpi")
class ChatSettingsRulesTest : ChatSettingsTestBase() {
    /**
     * Messages of the conversation whose uuid is `directUuid`, filtered afresh on each call.
     */
    private fun messagesOfBobsChat() = state.messages.filter { it.conversationUuid == directUuid }

    @Test
    fun clearAllChatsClearsThemForAliceOnly() = openChatSettings {
        tapRow("Clear all chats")
        waitFor("Clear all chats?")
        compose.onNodeWithText("Clear all").performClick()
        waitServer { messagesOfBobsChat().all { alice.id in state.hiddenFor(it) } }
        waitFor("All chats cleared on this device")
        synchronized(state) {
            // Without this, `all` would pass on an empty list, and nothing would be proved
            // cleared.
            assertTrue(messagesOfBobsChat().isNotEmpty())
            // The messages still exist and are hidden for Alice alone; the peer still sees them.
            assertTrue(messagesOfBobsChat().all { state.hiddenFor(it) == setOf(alice.id) })
        }
    }

    @Test
    fun awayTextIsCutTo500Characters() = openChatSettings {
        tapRow("Away text")
        waitFor("Save")
        val field = hasSetTextAction() and hasText("Message")
        // Clicks the field before clearing it, so the 520 characters typed next are its whole
        // text.
        compose.onNode(field).performClick()
        compose.onNode(field).performTextClearance()
        // 520 is 20 over the limit; the server and the phone must both keep the first 500.
        compose.onNode(field).performTextInput("a".repeat(520))
        compose.onNodeWithText("Save").performClick()
        waitServer { (state.businessAutomationOf(alice)["away"] as Map<*, *>?)?.get("message") != null }
        assertEquals("a".repeat(500), (state.businessAutomationOf(alice)["away"] as Map<*, *>)["message"])
        assertEquals("a".repeat(500), AwayGreetingStore(app).awayMessage)
    }

    @Test
    fun keepChatsArchivedIsKeptAndSynced() = openChatSettings {
        tapRow("Keep chats archived")
        // Waits until the setting reaches the server; the next lines check the screen and the
        // phone's copy.
        waitServer { state.socialPrefsOf(alice)["keep_chats_archived"] == true }
        waitFor("On — new messages stay in Archive", substring = true)
        assertTrue(app.container.settingsPrefs.keepChatsArchived)
    }
}
