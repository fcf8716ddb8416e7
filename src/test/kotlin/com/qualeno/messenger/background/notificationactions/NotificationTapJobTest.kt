package com.qualeno.messenger.background.notificationactions

import androidx.compose.ui.test.onAllNodesWithContentDescription
import com.qualeno.messenger.MainActivity
import com.qualeno.messenger.background.messaging.PushTestBase
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A tap on Bob's message notification starts MainActivity with its content intent and opens
 * the direct chat (read on the stand-in); a tap on a group's notification while that chat shows
 * (onNewIntent) opens the group in its place (single-top), so Back leads home.
 */
@RunWith(RobolectricTestRunner::class)
class NotificationTapJobTest : PushTestBase() {
    /**
     * Reads the Intent saved in the posted notification's content PendingIntent; this throws when
     * no notification is posted for the chat.
     */
    private fun tapIntent(conv: String) = shadowOf(posted(conv)!!.contentIntent).savedIntent

    private fun opened(conv: String) {
        // The last message's id is read under the state lock, so it stays consistent while the
        // server writes.
        val lastId = synchronized(server.state) { server.state.messages.last { it.conversationUuid == conv }.id }
        waitServer { server.state.readUpTo[conv to alice.id] == lastId }
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("Attach").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun tapOpensTheChatAndAnotherTapTheGroup() {
        val groupUuid = runBlocking { chatOf(bob).createGroup("Weekend trip", listOf(alice.phone!!)).uuid }
        writes(bob, directUuid, "Lunch at noon?")
        // Creates and resumes the activity with the direct chat's tap intent, as a tap from the
        // tray would.
        val activity = Robolectric.buildActivity(MainActivity::class.java, tapIntent(directUuid)).setup()
        try {
            opened(directUuid)
            waitFor("Lunch at noon?")

            val text = "Train leaves at nine"
            val uuid = runBlocking { chatOf(bob).sendText(groupUuid, text) }.uuid!!
            push(
                mapOf(
                    "type" to "messenger_message", "conversation_uuid" to groupUuid, "conversation_type" to "group",
                    "message_uuid" to uuid, "title" to "Weekend trip", "body" to text,
                ),
            )
            // The group's intent goes to the same activity instance, through onNewIntent.
            activity.newIntent(tapIntent(groupUuid))
            opened(groupUuid)
            waitFor(text)
            waitFor("Weekend trip")

            activity.get().onBackPressedDispatcher.onBackPressed()
            // The Attach button being gone shows that Back closed the chat screen rather than
            // going back to the direct chat.
            compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("Attach").fetchSemanticsNodes().isEmpty() }
        } finally {
            // Tears the activity down even when a wait above fails.
            activity.pause().stop().destroy()
        }
    }
}
