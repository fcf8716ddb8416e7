package com.qualeno.messenger.background.messaging

import android.app.Notification
import com.qualeno.messenger.data.AwayGreetingStore
import com.qualeno.messenger.data.ChatToneStore
import com.qualeno.messenger.push.MessageActionReceiver
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * From what Firebase hands MessengerMessagingService: a new token is registered on the
 * stand-in's devices; Bob's message push posts its notification with the mark-read and reply actions
 * (MessageActionReceiver), lands in the app's store (data wake) and is marked delivered on the
 * stand-in; a per-chat tone picks that tone's channel and per-chat previews off hide text and actions;
 * a silent sync_wake and an admin force sync bring the server's news in; away and greeting replies
 * reach Bob once each.
 */
@RunWith(RobolectricTestRunner::class)
class MessagingServiceJobTest : PushTestBase() {
    private fun inStore(messageUuid: String) = compose.waitUntil(10_000) {
        runBlocking { app.container.chatRepository.cachedMessages(directUuid) }.orEmpty().any { it.uuid == messageUuid }
    }

    @Test
    fun newTokenIsRegistered() {
        service().onNewToken("fcm-alice-1")
        assertEquals("fcm-alice-1", app.container.tokenStore.fcmToken)
        waitServer { server.state.devices["fcm-alice-1"] == alice.id }
        compose.waitUntil(10_000) { app.container.tokenStore.lastFcmRegisteredAtMs > 0 }
    }

    @Test
    fun messageNotifiesLandsAndIsDelivered() {
        app.container.settingsPrefs.conversationTones = true
        val first = writes(bob, directUuid, "Lunch at noon?")
        val shown = posted(directUuid)!!
        assertEquals("Bob", shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Lunch at noon?", shown.text())
        assertEquals(listOf("Mark as read", "Reply"), shown.actions.map { it.title.toString() })
        for (action in shown.actions) {
            val intent = shadowOf(action.actionIntent).savedIntent
            assertEquals(MessageActionReceiver::class.java.name, intent.component?.className)
            assertEquals(directUuid, intent.getStringExtra("conversation_uuid"))
        }
        assertEquals("messenger_reply_text", shown.actions[1].remoteInputs.single().resultKey)
        waitServer { deliveredToAlice(first) }
        inStore(first)

        // Bob's chat gets its own tone, and its previews are turned off.
        ChatToneStore(app).set(directUuid, "Chime")
        ChatToneStore(app).setShowPreviewOverride(directUuid, false)
        writes(bob, directUuid, "The door code is 4411")
        val hidden = posted(directUuid)!!
        assertEquals("messenger_messages_chime", hidden.channelId)
        assertEquals("New message", hidden.text())
        assertTrue(hidden.actions.isNullOrEmpty())
        assertEquals(Notification.VISIBILITY_SECRET, hidden.visibility)
    }

    @Test
    fun dataWakeAndAdminForceSync() {
        // A silent wake: Bob's message comes into the store and nothing is posted.
        val quiet = runBlocking { chatOf(bob).sendText(directUuid, "Are you up?") }.uuid!!
        push(mapOf("type" to "sync_wake", "conversation_uuid" to directUuid))
        inStore(quiet)
        assertTrue(notifications.allNotifications.isEmpty())

        // Support forces a sync: the group Carol made meanwhile is in the inbox, and a notice says so.
        val carol = user("Carol")
        val group = runBlocking { chatOf(carol).createGroup("Night shift", listOf(alice.phone!!)) }.uuid
        push(mapOf("type" to "admin_force_sync", "reason" to "support_ticket"))
        compose.waitUntil(10_000) {
            runBlocking { app.container.chatRepository.cachedConversations() }.orEmpty().any { it.uuid == group }
        }
        assertEquals("Account refreshed", notifications.allNotifications.single().extras.getString(Notification.EXTRA_TITLE))
    }

    @Test
    fun greetingThenAwayReachBobOnceEach() {
        val store = AwayGreetingStore(app)
        store.greetingEnabled = true
        store.greetingMessage = "Welcome to Alice's bakery!"
        store.awayEnabled = true
        store.scheduleEnabled = false
        store.awayMessage = "Back at 9 tomorrow."
        val aliceSaid = { server.state.messages.filter { it.conversationUuid == directUuid && it.senderId == alice.id }.map { it.body } }

        writes(bob, directUuid, "Do you deliver?")
        waitServer { aliceSaid() == listOf("Welcome to Alice's bakery!") }
        compose.waitUntil(10_000) { !store.shouldSendGreeting(directUuid) }
        writes(bob, directUuid, "Hello?")
        waitServer { aliceSaid().size == 2 }
        compose.waitUntil(10_000) { !store.shouldAutoReply(directUuid) }
        val third = writes(bob, directUuid, "Anyone?")
        waitServer { deliveredToAlice(third) }
        assertEquals(listOf("Welcome to Alice's bakery!", "Back at 9 tomorrow."), synchronized(server.state) { aliceSaid() })
    }
}
