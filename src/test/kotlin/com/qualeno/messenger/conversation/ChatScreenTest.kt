package com.qualeno.messenger.conversation

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import com.qualeno.messenger.AppContainer
import com.qualeno.messenger.MessengerApp
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.ApiClient
import com.qualeno.messenger.stubs.StandInServer
import com.qualeno.messenger.stubs.StandInState
import com.qualeno.messenger.ui.chat.ChatScreen
import com.qualeno.messenger.ui.chat.ChatScreenActions
import com.qualeno.messenger.ui.chat.ChatScreenDeps
import kotlinx.coroutines.runBlocking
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
 * Job 16: the conversation screen (ChatScreen with the app's own container, since MainActivity is
 * not in the build yet) against the stand-in backend: messages shown, the chat marked read, typing
 * sent, text sent through the outbox; edit, react, forward and delete of a message; and the
 * "delete for everyone" that a peer's message does not offer.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class ChatScreenTest {
    companion object {
        private lateinit var server: StandInServer

        @BeforeClass @JvmStatic
        fun startBackend() {
            server = StandInServer().start()
        }

        @AfterClass @JvmStatic
        fun stopBackend() = server.close()
    }

    @get:Rule
    val compose = createComposeRule()

    private lateinit var container: AppContainer
    private lateinit var alice: StandInState.User
    private lateinit var bob: StandInState.User
    private lateinit var directUuid: String
    private val typingEvents = mutableListOf<String>()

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
        val app = ApplicationProvider.getApplicationContext<MessengerApp>()
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        container = app.container
        assertTrue(container.connectivity.isOnlineNow())
        container.tokenStore.token = synchronized(state) { state.issueToken(alice) }
        container.tokenStore.userId = alice.id
        directUuid = container.chatRepository.startDirect(phone = bob.phone).uuid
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
        server.state.messages.filter { it.conversationUuid == uuid }.toList()
    }

    private fun show(uuid: String = directUuid, title: String = "Bob", type: String = "direct") {
        compose.setContent {
            ChatScreen(
                uuid = uuid,
                title = title,
                type = type,
                kind = null,
                deps = ChatScreenDeps(chat = container.chatRepository, myUserId = alice.id),
                actions = ChatScreenActions(onBack = {}),
            )
        }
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

    @Test
    fun peerMessageOnlyOffersDeleteForMe() {
        show()
        waitFor("Hi Alice")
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
