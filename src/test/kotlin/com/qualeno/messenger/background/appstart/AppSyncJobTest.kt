package com.qualeno.messenger.background.appstart

import android.net.ConnectivityManager
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import com.qualeno.messenger.AppTestRunner
import com.qualeno.messenger.MainActivity
import com.qualeno.messenger.SignedInTestBase
import com.qualeno.messenger.data.AppSyncCoordinator
import com.qualeno.messenger.start.presentOnlineDevice
import com.qualeno.messenger.stubs.StandInState
import com.qualeno.messenger.stubs.keyDirectory
import com.qualeno.messenger.stubs.realtime
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The signed-in start's sync (AppSyncCoordinator: the process coming to the foreground)
 * connects the realtime socket to Alice's user channel, publishes her E2EE keys and
 * stores what Bob wrote while the app was closed; a message Bob writes while the device is offline
 * comes in with the network-restored sync, or, when the backend cannot be reached then, the sync
 * fails and the saved chats stay.
 */
@RunWith(AppTestRunner::class)
class AppSyncJobTest : SignedInTestBase() {
    private val offline = "You're offline — showing saved chats."
    private val startReasons = setOf("app_foreground", "network_restored")

    @After
    fun backendUp() { server.down = false }

    /** The device's network goes or comes back, told to the app's callbacks as Android does. */
    private fun network(online: Boolean) {
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        if (online) presentOnlineDevice(app) else shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance())
        val caps = cm.getNetworkCapabilities(cm.activeNetwork)!!
        shadowOf(cm).networkCallbacks.forEach { it.onCapabilitiesChanged(cm.activeNetwork!!, caps) }
    }

    private fun stored(conv: String, text: String) =
        runBlocking { app.container.chatRepository.cachedMessages(conv).orEmpty().any { it.body == text } }

    /**
     * Bob has written "Hi Alice" when the app starts; after its foreground sync the device goes
     * offline, Bob writes "Still there?", [away] runs, and the network comes back more than 8 s
     * later (sooner, the coordinator folds it into the foreground sync); [then] gets the
     * network-restored sync's tick.
     */
    private fun offlineWhileBobWrites(away: () -> Unit = {}, then: (String, AppSyncCoordinator.SyncEvent) -> Unit) {
        val bobChat = chatOf(user("Bob"))
        val conv = runBlocking { bobChat.startDirect(phone = alice.phone).uuid.also { bobChat.sendText(it, "Hi Alice") } }
        val ticks = CopyOnWriteArrayList<AppSyncCoordinator.SyncEvent>()
        val collector = CoroutineScope(Dispatchers.IO).launch(start = CoroutineStart.UNDISPATCHED) {
            app.container.syncCoordinator.syncTicks.collect { ticks += it }
        }
        ActivityScenario.launch(MainActivity::class.java).use {
            // The start's sync: the process's foreground, or the network the device reports while
            // the app starts (the foreground then joins that one).
            compose.waitUntil(10_000) { ticks.any { it.reason in startReasons } && stored(conv, "Hi Alice") }
            waitServer {
                server.state.realtime!!.subscriberCount(StandInState.userChannel(alice.id)) > 0 &&
                    server.state.keyDirectory().bundles[alice.id] != null
            }
            waitFor("Bob")

            ticks.clear()
            network(online = false)
            waitFor(offline)
            runBlocking { bobChat.sendText(conv, "Still there?") }
            away()
            Thread.sleep(8_500)
            network(online = true)
            waitGone(offline)
            compose.waitUntil(20_000) { ticks.any { it.reason == "network_restored" } }
            then(conv, ticks.first { it.reason == "network_restored" })
        }
        collector.cancel()
    }

    @Test
    fun foregroundAndNetworkRestoredSyncsBringBobsMessages() = offlineWhileBobWrites { conv, restored ->
        assertTrue(restored.inboxOk)
        assertTrue(stored(conv, "Still there?"))
    }

    @Test
    fun unreachableBackendKeepsTheSavedChats() = offlineWhileBobWrites(away = { server.down = true }) { conv, restored ->
        assertFalse(restored.inboxOk)
        assertFalse(stored(conv, "Still there?"))
        assertTrue(stored(conv, "Hi Alice"))
        compose.onNodeWithText("Bob").assertExists()
    }
}
