/*
 * Drives the tools screen through ToolsTestBase helpers to save two reminders. It then fires only
 * the alarm whose trigger time equals the first reminder's, through Robolectric's shadow
 * AlarmManager, and drains the main looper so the receiver's work is done before the notifications
 * and the store are read. daysAhead pins every time to 9:30:00.000, so the minute-precision text
 * typed into the date field names exactly the instant the alarm lookup compares against.
 */
package com.qualeno.messenger.background.scheduled

import android.app.AlarmManager
import android.app.NotificationManager
import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.core.app.NotificationCompat
import com.qualeno.messenger.toolsmedia.planner.ToolsTestBase
import com.qualeno.messenger.tools.ToolsReminderReceiver
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * A reminder saved on the tools screen arms its alarm; when the alarm goes off, its
 * PendingIntent reaches ToolsReminderReceiver, which posts the reminder's notification and marks
 * that reminder (and only it) notified.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class ToolsReminderAlarmJobTest : ToolsTestBase() {
    /**
     * Getters rather than stored values, so each read fetches the shadow afresh from app.
     */
    private val alarmManager get() = shadowOf(app.getSystemService(AlarmManager::class.java))
    /**
     * Read only after firing, so single() below fails if the alarm posted no notification or more
     * than one.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    /**
     * Adds the days to today and sets 9:30:00.000, so daysAhead(2) and daysAhead(3) are both in
     * the future and a day apart.
     */
    private fun daysAhead(days: Int) = Calendar.getInstance().apply {
        add(Calendar.DAY_OF_YEAR, days); set(Calendar.HOUR_OF_DAY, 9); set(Calendar.MINUTE, 30); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    /**
     * Waits for the title to show after the tap, so the next save starts from a settled screen.
     */
    private fun save(title: String, at: Long) {
        type(hasSetTextAction() and hasText("Title"), title)
        type(hasSetTextAction() and hasText("When (yyyy-MM-dd HH:mm)"), SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(at))
        tap("Save reminder")
        waitFor(title)
    }

    @Test
    fun dueAlarmNotifiesAndMarksItsReminder() {
        // Kept to pick this reminder's alarm out of the scheduled ones by its trigger time.
        val rent = daysAhead(2)
        fromTools("Reminders") {
            save("Pay rent", rent)
            // A later second reminder shows that firing one alarm leaves the other reminder
            // unnotified.
            save("Call mum", daysAhead(3))
            // Android delivers the due alarm's PendingIntent.
            alarmManager.fireAlarm(alarmManager.scheduledAlarms.single { it.triggerAtMs == rent })
            shadowOf(Looper.getMainLooper()).idle()
            val n = notifications.single()
            assertEquals(ToolsReminderReceiver.CHANNEL_ID, n.channelId)
            assertEquals("Pay rent", n.extras.getString(NotificationCompat.EXTRA_TEXT))
            // Pairs each title with its notified flag in the store's order: Pay rent true, Call
            // mum false.
            assertEquals(listOf("Pay rent" to true, "Call mum" to false), store.reminders().map { it.title to it.notified })
        }
    }
}
