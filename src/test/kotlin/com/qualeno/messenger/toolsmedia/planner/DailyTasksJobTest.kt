package com.qualeno.messenger.toolsmedia.planner

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performClick
import com.qualeno.messenger.data.ToolTask
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Through the app's start: on the daily tasks Alice adds two tasks for today (blank input adds
 * none), ticks one done and deletes the other; yesterday's task shows only under "All".
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class DailyTasksJobTest : ToolsTestBase() {
    @Test
    fun tasksAddedTickedDeletedAndFilteredByDay() {
        store.saveTasks(listOf(ToolTask("old", "File taxes", dueDate = "2000-01-01")))
        fromTools("Daily tasks") {
            waitFor("• Today")
            assertEquals(false, shown("File taxes"))
            val field = hasSetTextAction() and hasText("New task")
            type(field, "Buy milk")
            tap("Add")
            waitFor("Buy milk")
            type(field, "Call plumber")
            tap("Add")
            waitFor("Call plumber")
            // Blank input adds nothing.
            compose.onNode(field).performTextInput("   ")
            tap("Add")
            assertEquals(3, store.tasks().size)

            // Newest first: Call plumber, then Buy milk.
            compose.waitUntil(10_000) { compose.onAllNodes(isToggleable()).fetchSemanticsNodes().size == 2 }
            compose.onAllNodes(isToggleable())[1].performClick()
            compose.waitUntil(10_000) { store.tasks().single { it.title == "Buy milk" }.done }
            tap(hasContentDescription("Delete"))
            tap("Delete")
            waitGone("Call plumber")
            assertEquals(listOf("Buy milk", "File taxes"), store.tasks().map { it.title })

            tap("All")
            waitFor("File taxes")
            waitFor("• All")
        }
    }
}
