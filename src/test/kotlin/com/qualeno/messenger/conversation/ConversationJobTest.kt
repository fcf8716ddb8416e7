package com.qualeno.messenger.conversation

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.text.TextLayoutResult
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Through the app's start (the peer's name reads whole in the top bar): a signed-in user opens the app (MainActivity → home → chat
 * list), opens the conversation with Bob (which marks it read) and sends a text, with typing sent
 * while the draft is written, then two more, the second while the first is still on its way; edits and deletes for everyone their own message; and can only
 * delete Bob's message for themselves.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class ConversationJobTest : ConversationTestBase() {
    private val typingEvents = mutableListOf<String>()

    @Before
    fun listenForTyping() = synchronized(server.state) {
        server.state.eventListeners += { _, event, data -> if (event.contains("typing")) typingEvents += data }
    }

    private fun messagesOf(uuid: String) = synchronized(server.state) {
        server.state.messages.filter { it.conversationUuid == uuid }.map { it.body to it.extra["deleted"] }
    }

    private fun send(text: String, replace: Boolean = false) {
        val field = compose.onNode(hasSetTextAction())
        // A tap on the field, as a user does, gives it focus.
        field.performClick()
        if (replace) field.performTextReplacement(text) else field.performTextInput(text)
        // The draft reaches the composer when the test clock moves; Send stands in for the mic then.
        compose.waitUntil(10_000) { compose.onAllNodes(hasSetTextAction() and hasText(text)).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Send").performClick()
    }

    @Test
    fun sentTextShowsAndReachesServer() = openChatWithBob {
        // The top bar leaves the peer's name room to read whole.
        val title = mutableListOf<TextLayoutResult>()
        compose.onNodeWithText("Bob").performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(title) }
        assertFalse(title.single().isLineEllipsized(0))
        send("Hello Bob")
        waitFor("Hello Bob")
        waitServer { messagesOf(directUuid).any { it.first == "Hello Bob" } }
        // Writing the draft told Bob that Alice was typing.
        assertTrue(typingEvents.any { it.contains("\"user_id\":${alice.id},\"is_typing\":true") })

        // A second text written while the first is still on its way (the stand-in holds it) is sent
        // once the first is through, and both stay in the open chat.
        synchronized(server.state) {
            send("First of two")
            waitFor("First of two")
            send("Second of two")
            waitFor("Second of two")
        }
        waitServer { messagesOf(directUuid).map { it.first }.containsAll(listOf("First of two", "Second of two")) }
        compose.waitUntil(10_000) { app.container.messageOutbox.pendingCount() == 0 }
        val end = System.currentTimeMillis() + 3_000
        compose.waitUntil(5_000) {
            listOf("Hello Bob", "First of two", "Second of two").forEach { text ->
                check(compose.onAllNodes(hasText(text) and !hasSetTextAction()).fetchSemanticsNodes().isNotEmpty()) { "$text left the chat" }
            }
            System.currentTimeMillis() > end
        }
    }

    @Test
    fun ownMessageEditAndDeleteForEveryone() {
        runBlocking { app.container.chatRepository.sendText(directUuid, "See you at 5") }
        openChatWithBob {
            waitFor("See you at 5")
            actionsOn("See you at 5")
            compose.onNodeWithText("Edit").performClick()
            send("See you at 6", replace = true)
            waitFor("See you at 6")
            waitServer { messagesOf(directUuid).any { it.first == "See you at 6" } }

            actionsOn("See you at 6")
            compose.onNodeWithText("Delete").performClick()
            compose.onNodeWithText("Delete for everyone").performClick()
            waitGone("See you at 6")
            waitServer { messagesOf(directUuid).last() == (null to true) }
        }
    }

    @Test
    fun mentionOfMultiWordHandleReadsWhole() {
        // A handle made from a three-word name (mentionHandleForUser) keeps its underscores.
        runBlocking { chatOf(bob).sendText(directUuid, "Ask @Ana_Maria_Pop") }
        openChatWithBob { waitFor("Ask @Ana_Maria_Pop") }
    }

    @Test
    fun peerMessageOnlyOffersDeleteForMe() = openChatWithBob {
        actionsOn("Hi Alice")
        // Bob's message cannot be edited or deleted for everyone by Alice.
        assertTrue(compose.onAllNodesWithText("Edit").fetchSemanticsNodes().isEmpty())
        compose.onNodeWithText("Delete").performClick()
        waitFor("Delete for me")
        assertTrue(compose.onAllNodesWithText("Delete for everyone").fetchSemanticsNodes().isEmpty())
        compose.onNodeWithText("Delete for me").performClick()
        waitGone("Hi Alice")
        // Only Alice's view lost it; Bob still has his message.
        assertEquals(listOf("Hi Alice"), runBlocking { chatOf(bob).messages(directUuid) }.map { it.body })
    }
}
