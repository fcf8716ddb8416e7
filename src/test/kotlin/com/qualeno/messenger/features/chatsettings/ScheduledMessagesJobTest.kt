package com.qualeno.messenger.features.chatsettings

import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import com.qualeno.messenger.stubs.deviceSettings
import java.time.Instant
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Job 23 through the app's start (home → Settings tab → Chats → Scheduled messages): two messages
 * Alice scheduled to Bob are listed across her chats, and the earlier one is cancelled.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class ScheduledMessagesJobTest : ChatSettingsTestBase() {
    @Test
    fun hubListsScheduledMessagesAndCancelsOne() {
        runBlocking {
            val chat = chatOf(alice)
            chat.scheduleMessage(directUuid, "Lunch at noon?", Instant.now().plusSeconds(3600).toString())
            chat.scheduleMessage(directUuid, "Happy birthday!", Instant.now().plusSeconds(7200).toString())
        }
        openChatSettings {
            tapRow("Scheduled messages")
            waitFor("Lunch at noon?")
            waitFor("Happy birthday!")
            // Rows are sorted by send time: the first cancel button is the lunch message's.
            compose.onAllNodesWithContentDescription("Cancel scheduled message")[0].performClick()
            waitServer { state.deviceSettings().scheduled.size == 1 }
            assertEquals("Happy birthday!", synchronized(state) { state.deviceSettings().scheduled.single().body })
            waitGone("Lunch at noon?")
            assertEquals(1, compose.onAllNodesWithText("Happy birthday!").fetchSemanticsNodes().size)
        }
    }
}
