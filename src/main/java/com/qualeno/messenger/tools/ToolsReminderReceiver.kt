/*
 * Posts a high-priority notification when a reminder alarm broadcast arrives, then marks that
 * reminder as notified in the store. It reads the id and title extras, makes sure the channel
 * exists, and posts the notification. It then saves the stored reminder list again with the
 * matching entry flagged. ToolsReminderScheduler builds these broadcasts with the same extra keys
 * and the same masked id hash.
 */
package com.qualeno.messenger.tools

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.qualeno.messenger.R
import com.qualeno.messenger.data.ToolsDataStore

/**
 * Fires when a [ToolsDataStore] reminder is due: shows a notification and marks the reminder as notified.
 */
class ToolsReminderReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Without an id there is nothing to match or mark, so the broadcast is dropped before
        // anything is posted.
        val id = intent.getStringExtra(EXTRA_ID) ?: return
        val title = intent.getStringExtra(EXTRA_TITLE) ?: "Reminder"
        ensureChannel(context)
        val nm = context.getSystemService(NotificationManager::class.java) ?: return
        val n = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_stat_chat)
            .setContentTitle("Reminder")
            .setContentText(title)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_REMINDER)
            .setAutoCancel(true)
            .build()
        // Masking clears the sign bit so the notification id is never negative; a repeat alarm for
        // the same reminder id replaces its earlier notification.
        nm.notify(id.hashCode() and 0x7FFFFFFF, n)
        val store = ToolsDataStore(context)
        // The whole list is saved back; an id not in the store leaves every entry unchanged.
        val updated = store.reminders().map { r ->
            if (r.id == id) r.copy(notified = true) else r
        }
        store.saveReminders(updated)
    }

    companion object {
        const val CHANNEL_ID = "gl_tools_reminders"
        const val EXTRA_ID = "reminder_id"
        const val EXTRA_TITLE = "reminder_title"

        fun ensureChannel(context: Context) {
            val nm = context.getSystemService(NotificationManager::class.java) ?: return
            // This is called on each receive and each schedule; creating a channel that already
            // exists does not reset its importance.
            nm.createNotificationChannel(
                NotificationChannel(
                    CHANNEL_ID,
                    "Tools reminders",
                    NotificationManager.IMPORTANCE_HIGH,
                ),
            )
        }
    }
}
