package com.qualeno.messenger.calls

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.google.firebase.messaging.RemoteMessage
import com.qualeno.messenger.MainActivity
import com.qualeno.messenger.SignedInTestBase
import com.qualeno.messenger.call.IncomingCallActivity
import com.qualeno.messenger.push.CallActionReceiver
import com.qualeno.messenger.push.MessengerMessagingService
import com.qualeno.messenger.stubs.CALL_REJECTED
import com.qualeno.messenger.stubs.CALL_RINGING
import com.qualeno.messenger.stubs.StandInCall
import com.qualeno.messenger.stubs.StandInState
import com.qualeno.messenger.stubs.callByUuid
import com.qualeno.messenger.stubs.startCall
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * An incoming-call push (the data map MessengerMessagingService reads) posts the call
 * notification with a full-screen intent to IncomingCallActivity; Decline rejects the call on the
 * stand-in; a dismiss push takes the notification away; Answer hands the call to MainActivity.
 */
@RunWith(RobolectricTestRunner::class)
class IncomingCallPushJobTest : SignedInTestBase() {
    private lateinit var bob: StandInState.User
    private lateinit var directUuid: String

    @Before
    fun withBob() = runBlocking {
        bob = user("Bob")
        directUuid = chatOf(bob).startDirect(phone = alice.phone).uuid
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        app.container.settingsPrefs.callFullScreenPopup = true
        app.container.settingsPrefs.silenceUnknownCallers = false
    }

    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    private fun bobCalls(mode: String = "video"): StandInCall =
        synchronized(server.state) { server.state.startCall(bob, directUuid, alice.id, mode) }

    /**
     * Delivers the push the server sends for [call] (or, with [type], a dismiss) to the app's FCM
     * service, naming the call under [idKey].
     */
    private fun push(call: StandInCall, type: String = "messenger_call", idKey: String = "call_uuid") {
        val service = Robolectric.setupService(MessengerMessagingService::class.java)
        val data = mapOf(
            "type" to type,
            idKey to call.uuid,
            "media_mode" to call.mediaMode,
            "room_mode" to call.roomMode,
            "conversation_uuid" to call.conversationUuid,
            "caller_name" to "Bob",
            "caller_id" to bob.id.toString(),
        )
        service.onMessageReceived(RemoteMessage.Builder("alice@fcm.example").setData(data).build())
    }

    private fun callNotification(): Notification? =
        notifications.allNotifications.firstOrNull { it.category == Notification.CATEGORY_CALL }

    @Test
    fun ringDeclineDismissAndAnswer() {
        // Ring: the notification opens IncomingCallActivity full-screen, with the call's extras.
        val first = bobCalls()
        push(first)
        val ring = callNotification()
        assertNotNull(ring)
        ring!!
        val fullScreen = shadowOf(ring.fullScreenIntent).savedIntent
        assertEquals(IncomingCallActivity::class.java.name, fullScreen.component?.className)
        assertEquals(first.uuid, fullScreen.getStringExtra(MessengerMessagingService.EXTRA_CALL_UUID))
        assertEquals("video", fullScreen.getStringExtra(MessengerMessagingService.EXTRA_CALL_MODE))

        // Decline (the notification's action): the call is rejected on the stand-in, the notification goes.
        val decline = ring.actions.single { it.title == "Decline" }
        val declineIntent = shadowOf(decline.actionIntent).savedIntent
        assertEquals(CallActionReceiver::class.java.name, declineIntent.component?.className)
        decline.actionIntent.send()
        waitServer { server.state.callByUuid(first.uuid)?.status == CALL_REJECTED }
        assertTrue(callNotification() == null)

        // A push whose call has been cancelled meanwhile: the dismiss push takes its notification away.
        val second = bobCalls("audio")
        push(second)
        assertNotNull(callNotification())
        push(second, type = "messenger_call_dismiss")
        assertTrue(callNotification() == null)
        assertEquals(CALL_RINGING, server.state.callByUuid(second.uuid)?.status)
        // Pushes that name the call only under the fallback key "uuid": the dismiss takes it away too.
        push(second, idKey = "uuid")
        assertNotNull(callNotification())
        push(second, type = "messenger_call_dismiss", idKey = "uuid")
        assertTrue(callNotification() == null)

        // Answer on the full-screen UI: MainActivity gets the call with call_action=answer.
        push(second)
        val answerUi = shadowOf(callNotification()!!.fullScreenIntent).savedIntent
        ActivityScenario.launch<IncomingCallActivity>(answerUi).use {
            waitFor("Answer")
            compose.onNodeWithText("Voice call").assertExists()
            compose.onNodeWithText("Answer").performClick()
            compose.waitForIdle()
            val main = generateSequence { shadowOf(app).nextStartedActivity }
                .lastOrNull { it.component?.className == MainActivity::class.java.name }
            assertNotNull(main)
            main!!
            assertEquals(second.uuid, main.getStringExtra(MessengerMessagingService.EXTRA_CALL_UUID))
            assertEquals("answer", main.getStringExtra(MessengerMessagingService.EXTRA_CALL_ACTION))
        }
        assertTrue(callNotification() == null)
    }
}
