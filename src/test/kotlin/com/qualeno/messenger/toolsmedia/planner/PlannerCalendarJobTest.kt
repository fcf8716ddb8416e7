package com.qualeno.messenger.toolsmedia.planner

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Through the app's start: the Planner tile opens the planner; Alice adds an event for today
 * and one for tomorrow (a blank title saves nothing), then the calendar shows today's event, whose
 * delete she confirms.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class PlannerCalendarJobTest : ToolsTestBase() {
    @Test
    fun eventsPlannedByDayThenDeletedFromTheCalendar() {
        val fmt = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val today = fmt.format(Calendar.getInstance().time)
        val tomorrow = fmt.format(Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 1) }.time)
        fromTools {
            tap("+ Event")
            // A blank title saves nothing and leaves the form open.
            tap("Save for $today")
            waitFor("Cancel")
            assertEquals(0, store.events().size)
            type(hasSetTextAction() and hasText("Title"), "Dentist")
            tap("Save for $today")
            waitFor("Dentist")

            tap(tomorrow)
            waitGone("Dentist")
            tap("+ Event")
            type(hasSetTextAction() and hasText("Title"), "Team lunch")
            tap("Save for $tomorrow")
            waitFor("Team lunch")
            assertEquals(listOf("Dentist" to today, "Team lunch" to tomorrow), store.events().map { it.title to it.date })

            tap("Calendar")
            waitFor(today)
            waitFor("Dentist")
            tap(hasContentDescription("Delete"))
            tap("Delete")
            waitGone("Dentist")
            assertEquals(listOf("Team lunch"), store.events().map { it.title })
        }
    }
}
