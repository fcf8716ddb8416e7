/*
 * Arms, cancels and restores wake-up alarms that deliver reminder broadcasts to
 * ToolsReminderReceiver. Each reminder maps to one PendingIntent keyed by the masked hash of its
 * id. Scheduling again therefore replaces an earlier alarm, and cancel can find it without the
 * title. schedule picks an exact or inexact idle-allowed alarm, retries with a plain set if that
 * call throws, and reports which path it used. rescheduleAll re-arms stored reminders that are
 * still pending.
 */
package com.qualeno.messenger.tools

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import com.qualeno.messenger.data.ToolsDataStore

/**
 * [AlarmManager] wrapper for [ToolsDataStore] reminders.
 */
object ToolsReminderScheduler {
    /** True when exact alarms can be scheduled (API 31+ permission, or older APIs). */
    fun canScheduleExact(context: Context): Boolean {
        // Before API 31 exact alarms need no runtime grant.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return true
        val am = context.getSystemService(AlarmManager::class.java) ?: return false
        return am.canScheduleExactAlarms()
    }

    fun schedule(
        context: Context,
        id: String,
        title: String,
        atEpochMs: Long,
    ): ReminderScheduleResult {
        // Times within half a second of now count as past; for example, now + 400 ms returns
        // Failed without touching AlarmManager.
        if (atEpochMs <= System.currentTimeMillis() + 500) return ReminderScheduleResult.Failed
        ToolsReminderReceiver.ensureChannel(context)
        val am = context.getSystemService(AlarmManager::class.java) ?: return ReminderScheduleResult.Failed
        val pi = pending(context, id, title)
        val hasExact = canScheduleExact(context)
        var inexact = false
        val exactOk = runCatching {
            // On API 31+ without the grant, the exact call would throw, so the inexact
            // idle-allowed call is chosen up front.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !hasExact) {
                inexact = true
                am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, atEpochMs, pi)
            } else {
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, atEpochMs, pi)
            }
        }.isSuccess
        // If the first call threw, a plain set is tried; that alarm may be deferred in Doze, and
        // the result becomes InexactFallback.
        if (!exactOk) {
            inexact = true
            val fallbackOk = runCatching {
                am.set(AlarmManager.RTC_WAKEUP, atEpochMs, pi)
            }.isSuccess
            if (!fallbackOk) return ReminderScheduleResult.Failed
        }
        return if (inexact || !hasExact) {
            ReminderScheduleResult.InexactFallback
        } else {
            ReminderScheduleResult.Ok
        }
    }

    fun cancel(context: Context, id: String) {
        val am = context.getSystemService(AlarmManager::class.java) ?: return
        // Extras are ignored when PendingIntents are matched, so an empty title still finds the
        // alarm registered under this id's request code.
        am.cancel(pending(context, id, title = ""))
    }

    fun rescheduleAll(context: Context) {
        val store = ToolsDataStore(context)
        val now = System.currentTimeMillis()
        // Reminders that are done, already notified or not in the future are skipped.
        store.reminders()
            .filter { !it.done && !it.notified && it.atEpochMs > now }
            .forEach { r ->
                schedule(context, r.id, r.title, r.atEpochMs)
            }
    }

    private fun pending(context: Context, id: String, title: String): PendingIntent {
        val intent = Intent(context, ToolsReminderReceiver::class.java).apply {
            putExtra(ToolsReminderReceiver.EXTRA_ID, id)
            putExtra(ToolsReminderReceiver.EXTRA_TITLE, title)
        }
        // UPDATE_CURRENT swaps in the new extras, such as a changed title, on an existing match;
        // IMMUTABLE is required from API 31.
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        return PendingIntent.getBroadcast(context, id.hashCode() and 0x7FFFFFFF, intent, flags)
    }
}
