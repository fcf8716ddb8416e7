/*
 * Exercises an AppContainer's sync coordinator and ChatRepository.syncInbox against a
 * StandInServer started for each test. setUp gives the emulated active network the internet
 * capability, empties the local store and disk cache, and then adds Ana, Ben, a direct
 * conversation between them and one message from Ben to the server state, with Ana's token in the
 * token store. say appends a text message from Ben to that conversation under the state lock. The
 * test checks that a first sync fills the inbox and publishes Ana's key bundle, and that a later
 * syncInbox brings in a message added afterwards.
 */
package com.qualeno.messenger.account

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.test.core.app.ApplicationProvider
import com.qualeno.messenger.AppContainer
import com.qualeno.messenger.stubs.StandInServer
import com.qualeno.messenger.stubs.StandInState
import com.qualeno.messenger.stubs.keyDirectory
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The app's sync of a signed-in user (AppSyncCoordinator, ChatRepository.syncInbox) against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class AppSyncTest {
    private lateinit var server: StandInServer
    private lateinit var app: AppContainer
    private lateinit var me: StandInState.User
    private lateinit var peer: StandInState.User
    private lateinit var conv: StandInState.Conversation

    @Before
    fun setUp() {
        server = StandInServer().start()
        val context = ApplicationProvider.getApplicationContext<Context>()
        // The emulated device is online.
        val cm = context.getSystemService(ConnectivityManager::class.java)!!
        // A capability set with INTERNET, attached to the active network so the device counts as
        // online.
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        app = AppContainer(context)
        // The database is a process-wide singleton: start from an empty local store.
        runBlocking { app.roomStore.clearAll() }
        app.diskCache.clearAll()
        val s = server.state
        // All seeding happens under one lock, so the ids from nextId and the lists change
        // together.
        synchronized(s) {
            me = StandInState.User(s.nextId(), "ana@example.test", "+15550100", "Ana", "secret-1")
            peer = StandInState.User(s.nextId(), "ben@example.test", "+15550101", "Ben", "secret-2")
            s.users += listOf(me, peer)
            // A "direct" conversation whose members are exactly Ana and Ben.
            conv = StandInState.Conversation(s.nextId(), s.uuid(), "direct", null, mutableListOf(me.id, peer.id), s.now())
            s.conversations += conv
            app.tokenStore.token = s.issueToken(me)
        }
        say("Hi Ana")
    }

    @After
    fun tearDown() = server.close()

    private fun say(text: String) = synchronized(server.state) {
        val s = server.state
        s.messages += StandInState.Message(s.nextId(), s.uuid(), conv.uuid, peer.id, "text", text, s.now())
    }

    @Test
    fun signInSyncFillsInboxAndPublishesKeys() = runBlocking {
        val coordinator = app.syncCoordinator
        // UNDISPATCHED runs the collector at once up to its first suspension, so it is already
        // waiting on syncTicks when syncNow starts and the tick from this sync is not missed.
        val tick = async(start = CoroutineStart.UNDISPATCHED) { coordinator.syncTicks.first() }

        coordinator.syncNow("login")

        assertTrue(tick.await().inboxOk)
        val inbox = app.chatRepository.cachedConversations().orEmpty()
        assertEquals(listOf(conv.uuid), inbox.map { it.uuid })
        // One unread, from the single "Hi Ana" message that setUp added.
        assertEquals(1, inbox.single().unreadCount)
        assertEquals("Ben", inbox.single().peer?.name)
        assertNotNull(synchronized(server.state) { server.state.keyDirectory().bundles[me.id] })

        // The next sync brings only what came since.
        say("Are you there?")
        assertTrue(app.chatRepository.syncInbox())
        val bodies = app.chatRepository.cachedMessages(conv.uuid).orEmpty().map { it.body }
        // containsAll checks only that both bodies are present; their order and any other messages
        // are not checked.
        assertTrue(bodies.containsAll(listOf("Hi Ana", "Are you there?")))
    }
}
