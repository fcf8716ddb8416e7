package com.qualeno.messenger.background.notificationactions

import android.app.Notification
import android.app.RemoteInput
import android.content.Intent
import android.os.Bundle
import com.qualeno.messenger.background.messaging.PushTestBase
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * From the message notification the FCM service posts for Bob's push: its "Mark as read"
 * marks the chat read on the stand-in, its "Reply" sends what was typed into the notification to
 * Bob; each takes the notification away. A blank reply sends nothing and leaves it.
 */
@RunWith(RobolectricTestRunner::class)
class MessageActionJobTest : PushTestBase() {
    private fun action(title: String) = posted(directUuid)!!.actions.single { it.title == title }

    /** Taps [action] as the system does; [typed] goes into its RemoteInput first. */
    private fun tap(action: Notification.Action, typed: String? = null) {
        val fillIn = Intent()
        if (typed != null) {
            RemoteInput.addResultsToIntent(action.remoteInputs, fillIn, Bundle().apply { putCharSequence("messenger_reply_text", typed) })
        }
        action.actionIntent.send(app, 0, fillIn)
    }

    private fun fromAlice() = server.state.messages.filter { it.conversationUuid == directUuid && it.senderId == alice.id }.map { it.body }

    @Test
    fun markReadAndReplyFromTheNotification() {
        writes(bob, directUuid, "Lunch at noon?")
        val lastId = synchronized(server.state) { server.state.messages.last { it.conversationUuid == directUuid }.id }
        tap(action("Mark as read"))
        waitServer { server.state.readUpTo[directUuid to alice.id] == lastId }
        compose.waitUntil(10_000) { posted(directUuid) == null }

        writes(bob, directUuid, "Shall I book a table?")
        // A reply sent blank stays unsent, and the notification with it.
        tap(action("Reply"), "   ")
        compose.waitForIdle()
        tap(action("Reply"), "Yes, for two")
        waitServer { fromAlice().isNotEmpty() }
        compose.waitUntil(10_000) { posted(directUuid) == null }
        assertEquals(listOf("Yes, for two"), synchronized(server.state) { fromAlice() })
    }
}
