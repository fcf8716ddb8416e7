package com.qualeno.messenger.background.scheduled

import android.app.AlarmManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.qualeno.messenger.MessengerApp
import com.qualeno.messenger.data.ToolReminder
import com.qualeno.messenger.data.ToolsDataStore
import com.qualeno.messenger.tools.ToolsReminderReceiver
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The reminder alarm's rule at the app's start (no boot receiver exists): the start work MessengerApp posts
 * arms again the saved reminders still ahead; notified, done and past ones get no alarm.
 */
@RunWith(RobolectricTestRunner::class)
class ToolsReminderRestartTest {
    @Test
    fun appStartArmsOnlyTheRemindersStillAhead() {
        val app = ApplicationProvider.getApplicationContext<MessengerApp>()
        val day = TimeUnit.DAYS.toMillis(1)
        val now = System.currentTimeMillis()
        // Saved before this start (the posted start work has not run yet).
        ToolsDataStore(app).saveReminders(
            listOf(
                ToolReminder("r1", "Dentist", now + day),
                ToolReminder("r2", "Gym", now + 2 * day),
                ToolReminder("r3", "Already told", now + day, notified = true),
                ToolReminder("r4", "Done already", now + day, done = true),
                ToolReminder("r5", "Yesterday", now - day),
            ),
        )
        shadowOf(Looper.getMainLooper()).idle()
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
        assertEquals(
            listOf("r1" to now + day, "r2" to now + 2 * day),
            alarms.map { shadowOf(it.operation).savedIntent.getStringExtra(ToolsReminderReceiver.EXTRA_ID) to it.triggerAtMs }.sortedBy { it.second },
        )
    }
}
