package com.qualeno.messenger.conversation

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.qualeno.messenger.MainActivity
import com.qualeno.messenger.MessengerApp
import com.qualeno.messenger.UiDispatcherFlush
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.ApiClient
import com.qualeno.messenger.stubs.StandInServer
import com.qualeno.messenger.stubs.StandInState
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * Job 16 through the app's start: a signed-in user opens the app (MainActivity → home → chat
 * list), opens the conversation with Bob (which marks it read) and sends a text, with typing sent
 * while the draft is written; edits and deletes for everyone their own message; and can only
 * delete Bob's message for themselves.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class ConversationJobTest {
    companion object {
        private lateinit var server: StandInServer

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

    private val typingEvents = mutableListOf<String>()
    private val app get() = ApplicationProvider.getApplicationContext<MessengerApp>()
    private lateinit var alice: StandInState.User
    private lateinit var bob: StandInState.User
    private lateinit var directUuid: String

    @Before
    fun setUp() = runBlocking {
        val state = server.state
        fun user(name: String): StandInState.User {
            val id = state.nextId()
            return StandInState.User(id, "${name.lowercase()}$id@example.org", "+1555${1000 + id}", name, null)
                .also { synchronized(state) { state.users += it } }
        }
        alice = user("Alice")
        bob = user("Bob")
        // The emulated device is online, and the app's connectivity state reads it again.
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        val container = app.container
        assertTrue(container.connectivity.isOnlineNow())
        container.tokenStore.token = synchronized(state) { state.issueToken(alice) }
        container.tokenStore.userId = alice.id
        container.settingsPrefs.day1GuideDone = true
        container.roomStore.clearAll()
        container.diskCache.clearAll()
        directUuid = chatOf(bob).startDirect(phone = alice.phone).uuid
        chatOf(bob).sendText(directUuid, "Hi Alice")
        synchronized(state) {
            state.eventListeners += { _, event, data -> if (event.contains("typing")) typingEvents += data }
        }
    }

    private fun chatOf(user: StandInState.User): ChatRepository {
        val token = synchronized(server.state) { server.state.issueToken(user) }
        return ChatRepository(ApiClient.create(server.baseUrl) { token })
    }

    private fun messagesOf(uuid: String) = synchronized(server.state) {
        server.state.messages.filter { it.conversationUuid == uuid }.map { it.body to it.extra["deleted"] }
    }

    /** Starts the app and opens the chat with Bob from the chat list. */
    private fun openChatWithBob(body: () -> Unit) = ActivityScenario.launch(MainActivity::class.java).use {
        waitFor("Bob")
        compose.onNodeWithText("Bob").performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        waitFor("Hi Alice")
        // Opening the chat marks it read up to its last message.
        val lastId = synchronized(server.state) { server.state.messages.last { it.conversationUuid == directUuid }.id }
        waitServer { server.state.readUpTo[directUuid to alice.id] == lastId }
        body()
    }

    /** Waits for the stand-in's state; the app's main looper runs meanwhile. */
    private fun waitServer(condition: () -> Boolean) = compose.waitUntil(10_000) {
        compose.waitForIdle()
        synchronized(server.state) { condition() }
    }

    private fun waitFor(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    private fun waitGone(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()
    }

    private fun actionsOn(text: String) {
        compose.onNodeWithText(text).performTouchInput { longClick() }
        waitFor("Reply")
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
        send("Hello Bob")
        waitFor("Hello Bob")
        waitServer { messagesOf(directUuid).any { it.first == "Hello Bob" } }
        // Writing the draft told Bob that Alice was typing.
        assertTrue(typingEvents.any { it.contains("\"user_id\":${alice.id},\"is_typing\":true") })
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
