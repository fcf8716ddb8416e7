package com.qualeno.messenger.conversation

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ActivityScenario
import com.qualeno.messenger.MainActivity
import com.qualeno.messenger.SignedInTestBase
import com.qualeno.messenger.stubs.StandInState
import kotlinx.coroutines.runBlocking
import org.junit.Before

/**
 * What the conversation job tests share: Alice signed in (SignedInTestBase), Bob's direct chat
 * with her holding [firstMessage], and the app started (MainActivity → chat list) with that chat
 * opened from the list.
 */
abstract class ConversationTestBase : SignedInTestBase() {
    protected open val firstMessage = "Hi Alice"
    protected lateinit var bob: StandInState.User
    protected lateinit var directUuid: String
    protected lateinit var activity: MainActivity

    @Before
    fun withBobsChat() = runBlocking {
        bob = user("Bob")
        directUuid = chatOf(bob).startDirect(phone = alice.phone).uuid
        chatOf(bob).sendText(directUuid, firstMessage)
        Unit
    }

    /** Alice's messages in [uuid] on the stand-in. */
    protected fun sentByAlice(uuid: String = directUuid) = synchronized(server.state) {
        server.state.messages.filter { it.conversationUuid == uuid && it.senderId == alice.id }
    }

    /** Starts the app, opens the chat with Bob from the chat list (which marks it read), then runs [body]. */
    protected fun openChatWithBob(body: () -> Unit) = ActivityScenario.launch(MainActivity::class.java).use { scenario ->
        scenario.onActivity { activity = it }
        waitFor("Bob")
        compose.onNodeWithText("Bob").performClick()
        // The chat list shows the first message too: the conversation is open once its composer is there.
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("Attach").fetchSemanticsNodes().isNotEmpty() }
        waitFor(firstMessage)
        // The chat's own load has named Bob (his call buttons show): its answer, which replaces the messages, lands now.
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("Voice call").fetchSemanticsNodes().isNotEmpty() }
        val lastId = synchronized(server.state) { server.state.messages.last { it.conversationUuid == directUuid }.id }
        waitServer { server.state.readUpTo[directUuid to alice.id] == lastId }
        body()
    }

    /** Opens the actions of the message row showing [text], as its long press does, and waits for them. */
    protected fun actionsOn(text: String) {
        // The row, not the composer while it still holds the same text.
        val row = hasText(text) and !hasSetTextAction()
        // A press on a row that a reload is just replacing goes nowhere: pressed again until the actions show.
        compose.waitUntil(10_000) {
            if (compose.onAllNodes(row).fetchSemanticsNodes().isNotEmpty()) {
                compose.onNode(row).performSemanticsAction(SemanticsActions.OnLongClick)
                compose.waitForIdle()
            }
            compose.onAllNodesWithText("Reply").fetchSemanticsNodes().isNotEmpty()
        }
    }

    /** Opens [item] of the composer's attach panel. */
    protected fun attach(item: String) {
        compose.onNodeWithContentDescription("Attach").performClick()
        waitFor(item)
        compose.onNodeWithText(item).performClick()
    }
}
