package com.qualeno.messenger.conversation

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.qualeno.messenger.MainActivity
import com.qualeno.messenger.MessengerApp
import com.qualeno.messenger.UiDispatcherFlush
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.ApiClient
import com.qualeno.messenger.start.presentOnlineDevice
import com.qualeno.messenger.stubs.StandInServer
import com.qualeno.messenger.stubs.StandInState
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule

/**
 * What the conversation job tests share: the stand-in backend of the class, Alice signed in on an
 * online device, Bob's direct chat with her holding [firstMessage], and the app started
 * (MainActivity → chat list) with that chat opened from the list.
 */
abstract class ConversationTestBase {
    companion object {
        lateinit var server: StandInServer

        @BeforeClass @JvmStatic
        fun startBackend() {
            server = StandInServer().start()
        }

        @AfterClass @JvmStatic
        fun stopBackend() = server.close()
    }

    @get:Rule(order = Int.MIN_VALUE)
    val uiDispatcherFlush = UiDispatcherFlush()

    @OptIn(ExperimentalTestApi::class)
    @get:Rule
    val compose = createEmptyComposeRule(effectContext = StandardTestDispatcher())

    protected open val firstMessage = "Hi Alice"
    protected val app get() = ApplicationProvider.getApplicationContext<MessengerApp>()
    protected lateinit var alice: StandInState.User
    protected lateinit var bob: StandInState.User
    protected lateinit var directUuid: String
    protected lateinit var activity: MainActivity

    @Before
    fun signInWithBobsChat() = runBlocking {
        alice = user("Alice")
        bob = user("Bob")
        // The emulated device is online, and the app's connectivity state reads it again.
        presentOnlineDevice(app)
        val container = app.container
        check(container.connectivity.isOnlineNow())
        container.tokenStore.token = synchronized(server.state) { server.state.issueToken(alice) }
        container.tokenStore.userId = alice.id
        container.settingsPrefs.day1GuideDone = true
        container.roomStore.clearAll()
        container.diskCache.clearAll()
        // The app's database outlives a test: a send an earlier test left queued would hold up this one's.
        container.messageOutbox.clearAllBlocking()
        directUuid = chatOf(bob).startDirect(phone = alice.phone).uuid
        chatOf(bob).sendText(directUuid, firstMessage)
        Unit
    }

    protected fun user(name: String): StandInState.User {
        val state = server.state
        val id = state.nextId()
        return StandInState.User(id, "${name.lowercase()}$id@example.org", "+1555${1000 + id}", name, null)
            .also { synchronized(state) { state.users += it } }
    }

    protected fun chatOf(user: StandInState.User): ChatRepository {
        val token = synchronized(server.state) { server.state.issueToken(user) }
        return ChatRepository(ApiClient.create(server.baseUrl) { token })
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
        val lastId = synchronized(server.state) { server.state.messages.last { it.conversationUuid == directUuid }.id }
        waitServer { server.state.readUpTo[directUuid to alice.id] == lastId }
        body()
    }

    /** Waits for the stand-in's state; the app's main looper runs meanwhile. */
    protected fun waitServer(ms: Long = 10_000, condition: () -> Boolean) = compose.waitUntil(ms) {
        compose.waitForIdle()
        synchronized(server.state) { condition() }
    }

    protected fun waitFor(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    protected fun waitGone(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()
    }

    /** Opens the actions of the message row showing [text], as its long press does, and waits for them. */
    protected fun actionsOn(text: String) {
        // The row, not the composer while it still holds the same text.
        val row = hasText(text) and !hasSetTextAction()
        compose.waitUntil(10_000) { compose.onAllNodes(row).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(row).performSemanticsAction(SemanticsActions.OnLongClick)
        waitFor("Reply")
    }

    /** Opens [item] of the composer's attach panel. */
    protected fun attach(item: String) {
        compose.onNodeWithContentDescription("Attach").performClick()
        waitFor(item)
        compose.onNodeWithText(item).performClick()
    }

    /** Types [text] into the field that [field] finds, as a user does: a tap first (for focus), then the keys. */
    protected fun type(field: SemanticsMatcher, text: String) {
        compose.onNode(field).performClick()
        compose.onNode(field).performTextInput(text)
        // The text reaches the field's state when the test clock moves.
        compose.waitUntil(10_000) { compose.onAllNodes(hasSetTextAction() and hasText(text)).fetchSemanticsNodes().isNotEmpty() }
    }
}
