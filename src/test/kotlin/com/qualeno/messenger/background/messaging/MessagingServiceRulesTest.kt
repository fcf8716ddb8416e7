package com.qualeno.messenger.background.messaging

import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import com.qualeno.messenger.AppTestRunner
import com.qualeno.messenger.MainActivity
import com.qualeno.messenger.data.ChatMuteStore
import com.qualeno.messenger.data.MuteKeywordStore
import com.qualeno.messenger.data.StatusMuteStore
import com.qualeno.messenger.stubs.isMutedFor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** What keeps the FCM service from posting: the chat open on screen, a chat muted in the app, a muted keyword, a muted status author; no session, no registration. */
@RunWith(AppTestRunner::class)
class MessagingServiceRulesTest : PushTestBase() {
    @Test
    fun openOrMutedChatKeywordAndStatusPostNothing() {
        runBlocking { chatOf(bob).sendText(directUuid, "Hi Alice") }
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            // While Bob's chat is open on screen, his message gets no tray entry.
            waitFor("Hi Alice")
            compose.onNodeWithText("Bob").performClick()
            compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("Attach").fetchSemanticsNodes().isNotEmpty() }
            val seen = writes(bob, directUuid, "Seen it?")
            waitServer { deliveredToAlice(seen) }
            assertNull(posted(directUuid))

            // Back in the list Alice mutes Bob's chat: his next message is delivered, but posts nothing.
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("Attach").fetchSemanticsNodes().isEmpty() }
            waitFor("Bob")
            compose.onNodeWithText("Bob").performTouchInput { longClick() }
            waitFor("Mute")
            compose.onNodeWithText("Mute").performClick()
            waitServer { server.state.isMutedFor(server.state.conversations.single { it.uuid == directUuid }, alice.id) }
            compose.waitUntil(10_000) { ChatMuteStore(app).isMuted(directUuid) }
        }
        val muted = writes(bob, directUuid, "Still there?")
        waitServer { deliveredToAlice(muted) }
        assertNull(posted(directUuid))

        // A keyword typed with stray spaces and capitals still hides Carol's message that holds it; her next one shows.
        val carol = user("Carol")
        val carolUuid = runBlocking { chatOf(carol).startDirect(phone = alice.phone).uuid }
        assertTrue(MuteKeywordStore(app).add("  Invoice "))
        writes(carol, carolUuid, "Your INVOICE is ready")
        assertNull(posted(carolUuid))
        writes(carol, carolUuid, "Thanks!")
        assertEquals("Thanks!", posted(carolUuid)!!.text())

        // A status from an author whose statuses are muted.
        StatusMuteStore(app).mute(bob.id)
        push(mapOf("type" to "status_update", "user_id" to bob.id.toString(), "title" to "Bob", "body" to "New status"))
        assertEquals(1, notifications.allNotifications.size)
    }

    @Test
    fun signedOutTokenIsKeptNotSent() {
        app.container.tokenStore.token = null
        service().onNewToken("fcm-later")
        assertEquals("fcm-later", app.container.tokenStore.fcmToken)
        assertFalse("fcm-later" in synchronized(server.state) { server.state.devices.keys })
    }
}
