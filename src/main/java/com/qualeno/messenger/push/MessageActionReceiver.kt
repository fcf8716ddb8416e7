/*
 * Each broadcast becomes one repository call on a background coroutine. The conversation uuid,
 * notification id, action and any typed reply are read from the intent synchronously in onReceive.
 * goAsync then keeps the broadcast alive until the IO coroutine calls finish. The notification is
 * cancelled only after markRead or sendText returns, so an unknown action, a blank reply or a
 * thrown error leaves it on screen.
 */
package com.qualeno.messenger.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.RemoteInput
import com.qualeno.messenger.MessengerApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Handles the "Mark as read" and "Reply" actions of a message notification posted by
 * [MessengerMessagingService]. The notification is removed once the action has gone through.
 */
class MessageActionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // A missing or blank uuid ends the broadcast before any work is done and before goAsync is
        // called.
        val conversationUuid = intent.getStringExtra(EXTRA_CONVERSATION_UUID)?.takeIf { it.isNotBlank() } ?: return
        val notificationId = intent.getIntExtra(EXTRA_NOTIFICATION_ID, 0)
        // The container is not there until the app has finished booting.
        val container = runCatching { (context.applicationContext as MessengerApp).container }.getOrNull() ?: return
        val action = intent.action
        val replyText = RemoteInput.getResultsFromIntent(intent)
            ?.getCharSequence(KEY_REPLY_TEXT)
            ?.toString()
        // Every path through the coroutine reaches the finally block and calls finish, including
        // the early return@launch exits.
        val pending = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                when (action) {
                    ACTION_MARK_READ -> container.chatRepository.markRead(conversationUuid)
                    ACTION_REPLY_MESSAGE -> {
                        // A blank or absent reply returns without sending and without cancelling
                        // the notification.
                        if (replyText.isNullOrBlank()) return@launch
                        container.chatRepository.sendText(conversationUuid, replyText)
                    }
                    else -> return@launch
                }
                NotificationManagerCompat.from(context).cancel(notificationId)
            } catch (t: Throwable) {
                Log.w(TAG, "$action failed conv=$conversationUuid: ${t.message}")
            } finally {
                pending.finish()
            }
        }
    }

    private companion object {
        const val TAG = "MessageActionReceiver"
        const val ACTION_MARK_READ = "com.qualeno.messenger.MARK_READ"
        const val ACTION_REPLY_MESSAGE = "com.qualeno.messenger.REPLY_MESSAGE"
        const val EXTRA_CONVERSATION_UUID = "conversation_uuid"
        const val EXTRA_NOTIFICATION_ID = "notification_id"
        const val KEY_REPLY_TEXT = "messenger_reply_text"
    }
}
