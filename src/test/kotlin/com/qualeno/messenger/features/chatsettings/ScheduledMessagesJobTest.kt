package com.qualeno.messenger.features.chatsettings

import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import com.qualeno.messenger.stubs.deviceSettings
import java.time.Instant
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Through the app's start (home → Settings tab → Chats → Scheduled messages): two messages
 * Alice scheduled to Bob are listed across her chats, and the earlier one is cancelled. A message
 * she schedules from the chat (the composer's text, attach panel → Schedule) is listed there too.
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
            waitServer { scheduledHere().size == 1 }
            assertEquals("Happy birthday!", synchronized(state) { scheduledHere().single().body })
            waitGone("Lunch at noon?")
            assertEquals(1, compose.onAllNodesWithText("Happy birthday!").fetchSemanticsNodes().size)
        }
    }

    /** The messages scheduled in this test's chat (the stand-in serves the whole class). */
    private fun scheduledHere() = state.deviceSettings().scheduled.filter { it.conversationUuid == directUuid }

    @Test
    fun messageScheduledInTheChatShowsInTheHub() = openChatSettings(first = {
        compose.onNodeWithText("Bob").performClick()
        // The chat's own load has named Bob (his call buttons show).
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("Voice call").fetchSemanticsNodes().isNotEmpty() }
        type(hasSetTextAction(), "See you at eight")
        compose.onNodeWithContentDescription("Send").performTouchInput { longClick() }
        waitFor("Long-press Send schedules the current draft.")
        compose.onNodeWithText("Cancel").performClick()
        compose.onNodeWithContentDescription("Attach").performClick()
        waitFor("Schedule")
        compose.onNodeWithText("Schedule").performClick()
        waitFor("1 hour from now")
        compose.onNodeWithText("1 hour from now").performClick()
        waitServer { scheduledHere().any { it.body == "See you at eight" } }
        waitFor("Scheduled: 1 hour from now")
        compose.onNodeWithContentDescription("Back").performClick()
    }) {
        tapRow("Scheduled messages")
        waitFor("See you at eight")
    }
}
