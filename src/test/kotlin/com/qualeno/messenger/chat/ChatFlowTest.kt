package com.qualeno.messenger.chat

import androidx.test.core.app.ApplicationProvider
import com.qualeno.messenger.AppContainer
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.ApiClient
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.stubs.StandInServer
import com.qualeno.messenger.stubs.StandInState
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Direct chat and text messages through the app's ChatRepository against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class ChatFlowTest {
    private lateinit var server: StandInServer
    private lateinit var chatA: ChatRepository
    private lateinit var alice: StandInState.User
    private lateinit var bob: StandInState.User

    @Before
    fun setUp() {
        server = StandInServer().start()
        val state = server.state
        alice = StandInState.User(state.nextId(), "alice@example.org", "+15550100", "Alice", null).also { state.users += it }
        bob = StandInState.User(state.nextId(), "bob@example.org", "+15550101", "Bob", null).also { state.users += it }
        val container = AppContainer(ApplicationProvider.getApplicationContext())
        // Token and user id are written before chatRepository is read, so that repository's calls
        // go out as Alice.
        container.tokenStore.token = state.issueToken(alice)
        container.tokenStore.userId = alice.id
        chatA = container.chatRepository
    }

    @After
    fun tearDown() = server.close()

    /** A second signed-in app user, as another phone would be. */
    private fun chatOf(user: StandInState.User): ChatRepository {
        // The token is issued once and captured by the lambda, so every request from this
        // repository carries the same one.
        val token = server.state.issueToken(user)
        return ChatRepository(ApiClient.create(server.baseUrl) { token })
    }

    @Test
    fun directChatTextReachesPeer() = runBlocking {
        val conv = chatA.startDirect(phone = bob.phone)
        assertEquals("direct", conv.type)
        assertEquals(bob.id, conv.peer?.id)
        // The padded body comes back to Bob below as "Hi Bob", so the surrounding spaces are
        // trimmed on the way.
        chatA.sendText(conv.uuid, "  Hi Bob  ")

        val chatB = chatOf(bob)
        val row = chatB.conversations().single { it.uuid == conv.uuid }
        assertEquals(alice.id, row.peer?.id)
        // One unread message because only Alice has written; markRead below reports 1 marked, and
        // the count then drops to 0.
        assertEquals(1, row.unreadCount)
        assertEquals("Hi Bob", row.lastMessage?.body)
        val message = chatB.messages(conv.uuid).single()
        assertEquals(alice.id, message.senderId)
        assertEquals("Alice", message.sender?.name)

        assertEquals(1, chatB.markRead(conv.uuid).markedRead)
        assertEquals(0, chatB.conversations().single { it.uuid == conv.uuid }.unreadCount)
    }

    @Test
    fun nonMemberCannotSendToConversation() = runBlocking {
        val conv = chatA.startDirect(phone = bob.phone)
        val carol = StandInState.User(server.state.nextId(), "carol@example.org", "+15550102", "Carol", null)
            .also { server.state.users += it }

        // runCatching keeps the thrown error so its HTTP code can be read; the empty message list
        // afterwards shows the refused text was not stored.
        val refused = runCatching { chatOf(carol).sendText(conv.uuid, "let me in") }.exceptionOrNull()
        assertEquals(403, ApiError.httpCode(refused))
        assertTrue(chatA.messages(conv.uuid).isEmpty())
    }
}
