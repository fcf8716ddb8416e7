/*
 * Drives the reminders tool through its screen and checks two things after each step: the tool's
 * store and the alarms Robolectric's shadow AlarmManager holds. Helpers build times relative to
 * now, fill the form and find the icon-only delete buttons. The single test depends on order:
 * toggle and button indices assume rows listed in save order, as the store assertion shows.
 */
package com.qualeno.messenger.toolsmedia.planner

import android.app.AlarmManager
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import com.qualeno.messenger.tools.ToolsReminderReceiver
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Through the app's start: Alice saves two reminders, each arming its alarm for the
 * receiver; a time already past is refused and saves nothing; ticking one done takes its alarm
 * away (unticking arms it again) and deleting the other drops its alarm.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class RemindersJobTest : ToolsTestBase() {
    /**
     * Formats the text typed into the When field and parses it back. It has minute precision, so
     * parsing the typed text gives the exact epoch milliseconds expected in the store.
     */
    private val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())

    /**
     * Pins the time to 09:30 so only the day offset matters. An offset of -1 gives yesterday
     * 09:30, always past; an offset of 2 is more than a day ahead at any hour.
     */
    private fun daysAhead(days: Int) =
        fmt.format(Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, days); set(Calendar.HOUR_OF_DAY, 9); set(Calendar.MINUTE, 30) }.time)

    /**
     * Matches buttons with neither text nor content description; on this screen those are the
     * rows' delete icons.
     */
    private val unlabelledButton = SemanticsMatcher("unlabelled button") {
        it.config.getOrNull(SemanticsProperties.Role) == Role.Button &&
            it.config.getOrNull(SemanticsProperties.ContentDescription).isNullOrEmpty() &&
            it.config.getOrNull(SemanticsProperties.Text).isNullOrEmpty()
    }

    /**
     * Cancelled alarms leave this list, so its size counts the reminders currently armed.
     */
    private fun alarms() = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms

    private fun save(title: String, at: String) {
        type(hasSetTextAction() and hasText("Title"), title)
        type(hasSetTextAction() and hasText("When (yyyy-MM-dd HH:mm)"), at)
        tap("Save reminder")
    }

    @Test
    fun remindersArmTheirAlarmsAndDropThem() {
        val rent = daysAhead(2)
        fromTools("Reminders") {
            save("Pay rent", rent)
            waitFor("Pay rent")
            waitFor(rent)
            save("Call mum", daysAhead(3))
            waitFor("Call mum")
            assertEquals(listOf("Pay rent", "Call mum"), store.reminders().map { it.title })
            val first = store.reminders().first()
            assertEquals(fmt.parse(rent)!!.time, first.atEpochMs)
            assertEquals(2, alarms().size)
            // The two reminders are a day apart, so exactly one alarm matches; `single` fails on
            // zero or two.
            val alarm = alarms().single { it.triggerAtMs == first.atEpochMs }
            val fired = shadowOf(alarm.operation).savedIntent
            assertEquals(ToolsReminderReceiver::class.java.name, fired.component?.className)
            assertEquals(first.id, fired.getStringExtra(ToolsReminderReceiver.EXTRA_ID))

            // A time already past cannot be armed: refused, nothing saved.
            save("Too late", daysAhead(-1))
            waitFor("Could not schedule this reminder; pick a later time.")
            assertEquals(2, store.reminders().size)

            // Index 0 is the first row, Pay rent, so its alarm is the one removed and later
            // re-armed.
            compose.onAllNodes(isToggleable())[0].performSemanticsAction(SemanticsActions.OnClick)
            compose.waitUntil(10_000) { store.reminders().first().done }
            assertEquals(1, alarms().size)
            // Unticked while still ahead: its alarm is armed again.
            compose.onAllNodes(isToggleable())[0].performSemanticsAction(SemanticsActions.OnClick)
            compose.waitUntil(10_000) { !store.reminders().first().done }
            assertEquals(2, alarms().size)
            // The rows' delete buttons: icon buttons without a label.
            compose.onAllNodes(unlabelledButton)[1].performSemanticsAction(SemanticsActions.OnClick)
            // Confirms the delete dialog for Call mum; afterwards only Pay rent's trigger time is
            // left.
            tap("Delete")
            waitGone("Call mum")
            assertEquals(listOf("Pay rent"), store.reminders().map { it.title })
            assertEquals(listOf(first.atEpochMs), alarms().map { it.triggerAtMs })
        }
    }
}
