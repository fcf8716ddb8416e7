package com.qualeno.messenger.background.messaging

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import com.google.firebase.messaging.RemoteMessage
import com.qualeno.messenger.SignedInTestBase
import com.qualeno.messenger.data.MuteKeywordStore
import com.qualeno.messenger.push.MessengerMessagingService
import com.qualeno.messenger.stubs.StandInState
import com.qualeno.messenger.stubs.deliveredAt
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Bob in a direct chat with Alice, and the pushes the server sends to Alice's device. */
abstract class PushTestBase : SignedInTestBase() {
    protected lateinit var bob: StandInState.User
    protected lateinit var directUuid: String

    @Before
    fun withBob() = runBlocking {
        bob = user("Bob")
        directUuid = chatOf(bob).startDirect(phone = alice.phone).uuid
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        MuteKeywordStore(app).clear()
    }

    protected val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    protected fun service(): MessengerMessagingService = Robolectric.setupService(MessengerMessagingService::class.java)

    /** Hands [data] to the app's FCM service, as the Firebase library does. */
    protected fun push(data: Map<String, String>) =
        service().onMessageReceived(RemoteMessage.Builder("alice@fcm.example").setData(data).build())

    /** [from] writes [text] in [conv] on the stand-in and the server pushes it to Alice; gives the message's uuid. */
    protected fun writes(from: StandInState.User, conv: String, text: String): String {
        val uuid = runBlocking { chatOf(from).sendText(conv, text) }.uuid!!
        push(
            mapOf(
                "type" to "messenger_message", "conversation_uuid" to conv, "conversation_type" to "direct",
                "message_uuid" to uuid, "title" to from.name!!, "body" to text,
            ),
        )
        return uuid
    }

    /** The chat's notification (one per conversation), if one is posted. */
    protected fun posted(conv: String): Notification? = notifications.getNotification(conv.hashCode())

    protected fun Notification.text() = extras.getCharSequence(Notification.EXTRA_TEXT)?.toString()

    protected fun deliveredToAlice(messageUuid: String) =
        server.state.messages.single { it.uuid == messageUuid }.let { server.state.deliveredAt(it)[alice.id] != null }
}
