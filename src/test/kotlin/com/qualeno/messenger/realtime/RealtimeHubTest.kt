package com.qualeno.messenger.realtime

import androidx.test.core.app.ApplicationProvider
import com.qualeno.messenger.AppContainer
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.ApiClient
import com.qualeno.messenger.stubs.RealtimeStandIn
import com.qualeno.messenger.stubs.StandInServer
import com.qualeno.messenger.stubs.StandInState
import com.qualeno.messenger.stubs.realtime
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's RealtimeHub against the stand-in's Pusher-protocol socket: connect, private channel auth, events. */
@RunWith(RobolectricTestRunner::class)
class RealtimeHubTest {
    private lateinit var server: StandInServer
    private lateinit var container: AppContainer
    private lateinit var me: StandInState.User

    @Before
    fun setUp() {
        server = StandInServer().start()
        val token = synchronized(server.state) {
            me = StandInState.User(server.state.nextId(), "ana@example.test", null, "Ana", "pass-1234", verified = true)
            server.state.users += me
            server.state.issueToken(me)
        }
        container = AppContainer(ApplicationProvider.getApplicationContext())
        container.tokenStore.token = token
    }

    @After
    fun tearDown() {
        // The hub is stopped before the server closes, so its socket is not left trying to reach a
        // closed server.
        container.realtimeHub.stop()
        server.close()
    }

    private fun publish(channel: String, event: String, data: String) =
        synchronized(server.state) { server.state.publish(channel, event, data) }

    /**
     * Polls every 50 ms for up to 10 s. withTimeoutOrNull returns null on timeout instead of
     * throwing, so the final assertion reports the failure with its message.
     */
    private suspend fun awaitTrue(what: String, check: () -> Boolean) {
        withTimeoutOrNull(10_000) { while (!check()) delay(50) }
        assertTrue(what, check())
    }

    private suspend fun connectedHub() = container.realtimeHub.also { hub ->
        hub.start()
        withTimeout(10_000) { hub.connected.first { it } }
    }

    @Test
    fun textSentByAnotherUserReachesTheHub() = runBlocking(Dispatchers.IO) {
        val bobToken = synchronized(server.state) {
            val bob = StandInState.User(server.state.nextId(), "bo@example.test", "+15550102", "Bo", "pass-5678", verified = true)
            server.state.users += bob
            server.state.issueToken(bob)
        }
        val hub = connectedHub()
        val channel = StandInState.userChannel(me.id)
        // Waiting for exactly one subscriber on Ana's user channel ensures the later message is
        // published to a live subscription.
        awaitTrue("user channel subscribed") { server.state.realtime!!.subscriberCount(channel) == 1 }

        // Bob, on his own device, writes to Ana through the app's ChatRepository.
        val bobChat = ChatRepository(ApiClient.create(server.baseUrl) { bobToken })
        val conv = bobChat.startDirect(email = me.email)
        // UNDISPATCHED starts the collector at once, so its collection of hub.events is already in
        // place when sendText runs.
        val next = async(start = CoroutineStart.UNDISPATCHED) {
            hub.events.first { it.channel == channel && it.name == RealtimeStandIn.EVENT_MESSAGE_SENT }
        }
        bobChat.sendText(conv.uuid!!, "Hello Ana")

        val ev = withTimeout(10_000) { next.await() }
        // The event's data holds the message as a nested object, and the body is read from there.
        assertEquals("Hello Ana", ev.data?.getAsJsonObject("message")?.get("body")?.asString)
        assertEquals(conv.uuid, ev.data?.get("conversation_uuid")?.asString)
    }

    @Test
    fun conversationOfOthersIsRefused() = runBlocking(Dispatchers.IO) {
        val uuid = synchronized(server.state) {
            val other = StandInState.User(server.state.nextId(), "bo@example.test", null, "Bo", "pass-5678")
            server.state.users += other
            // The conversation's only member is the other user, so Ana has no right to its
            // channel.
            StandInState.Conversation(server.state.nextId(), server.state.uuid(), "direct", null, mutableListOf(other.id), server.state.now())
                .also { server.state.conversations += it }.uuid
        }
        val hub = connectedHub()
        hub.subscribeConversation(uuid)

        // Three refused auth attempts arm the HTTP poll backup while the socket stays up.
        withTimeout(10_000) { hub.pollFallback.first { it } }
        assertTrue(hub.connected.value)
        val channel = StandInState.conversationChannel(uuid)

        val next = async(start = CoroutineStart.UNDISPATCHED) { hub.events.first { it.channel == channel } }
        // The event is published straight into the server state on the conversation's channel,
        // bypassing any HTTP call.
        publish(channel, RealtimeStandIn.EVENT_TYPING, """{"conversation_uuid":"$uuid","user_id":${me.id + 1}}""")
        // No event within 1 s counts as the channel staying refused; withTimeoutOrNull yields
        // null, and cancel then stops the collector.
        assertNull(withTimeoutOrNull(1_000) { next.await() })
        next.cancel()
    }
}
