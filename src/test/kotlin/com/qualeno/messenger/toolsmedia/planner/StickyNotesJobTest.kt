package com.qualeno.messenger.toolsmedia.planner

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Through the app's start: on the sticky notes Alice adds two notes, writes in the first,
 * cancels a delete (the note stays), then deletes the newer note.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StickyNotesJobTest : ToolsTestBase() {
    @Test
    fun notesAddedWrittenAndDeleted() {
        fromTools("Sticky notes") {
            tap("+ Note")
            waitFor("Note 1")
            tap("+ Note")
            waitFor("Note 2")
            // Newest first: Note 2's title and text, then Note 1's.
            val note1Text = compose.onAllNodes(hasSetTextAction())[3]
            note1Text.performClick()
            note1Text.performTextInput("milk, eggs")
            compose.waitUntil(10_000) { store.notes().any { it.content == "milk, eggs" } }

            tap(hasContentDescription("Delete"))
            tap("Cancel")
            assertEquals(2, store.notes().size)
            tap(hasContentDescription("Delete"))
            tap("Delete")
            waitGone("Note 2")
            assertEquals(listOf("Note 1" to "milk, eggs"), store.notes().map { it.title to it.content })
        }
    }
}
