/*
 * Seeds activity hub entries on the test server, opens the hub through fromTool and drives its
 * Timeline and Trash tabs. Each test creates and trashes entries under the server state's lock
 * before the app starts, then checks every Restore twice: on the server, through the entry's
 * trashedAt, and on screen. The second test deletes an entry on the server while its Trash row is
 * still showing.
 */
package com.qualeno.messenger.toolsmedia.tooltabs

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import com.qualeno.messenger.stubs.activityHub
import com.qualeno.messenger.stubs.addActivityHubEntry
import com.qualeno.messenger.stubs.trashActivityHubEntry
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The activity hub's trash, whose items are restored to the timeline. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h891dp-xxhdpi")
class ActivityHubTrashTest : ToolsTestBase() {

    @Test
    fun trashedItemsAreRestoredToTheTimeline() {
        val st = server.state
        // Seeding runs before fromTool launches the app, so the first load already holds one live
        // login entry and two trashed notes.
        val (trip, list) = synchronized(st) {
            st.addActivityHubEntry(alice, "Signed in on a new phone", "login")
            val trip = st.addActivityHubEntry(alice, "Trip notes", "note")
            val list = st.addActivityHubEntry(alice, "Shopping list", "note")
            st.trashActivityHubEntry(trip)
            st.trashActivityHubEntry(list)
            trip to list
        }
        fromTool("Activity hub", "Timeline") {
            waitFor("Signed in on a new phone")
            // A trashed entry stays out of the timeline, so only the login entry shows here.
            assertFalse(shows("Trip notes"))
            tap(hasText("Trash") and hasClickAction())
            waitFor("Trip notes")
            waitFor("Shopping list")
            // The newest trashed item comes first.
            tap(hasText("Restore") and hasClickAction())
            // The wait is on the entry object returned by addActivityHubEntry, which the restore
            // updates on the server.
            waitServer { list.trashedAt == null }
            compose.waitUntil(10_000) { shows("Restored") && shows("Trip notes") && !shows("Shopping list") }
            // Once Shopping list has left the trash, only Trip notes is left, so the first Restore
            // is now its button.
            tap(hasText("Restore") and hasClickAction())
            waitServer { trip.trashedAt == null }
            waitFor("Korzina puma")
            tap(hasText("Timeline") and hasClickAction())
            waitFor("Trip notes")
            waitFor("Shopping list")
        }
    }

    @Test
    fun anItemPurgedMeanwhileIsNotRestored() {
        val st = server.state
        val draft = synchronized(st) { st.addActivityHubEntry(alice, "Old draft", "note").also { st.trashActivityHubEntry(it) } }
        fromTool("Activity hub", "Timeline") {
            tap(hasText("Trash") and hasClickAction())
            waitFor("Old draft")
            // The entry is removed from the server after the Trash tab has loaded, so its row
            // still shows and the Restore goes to an entry the server no longer has.
            synchronized(st) { st.activityHub().entries.remove(draft) }
            tap(hasText("Restore") and hasClickAction())
            // The server's refusal shows and the list stays as it was until it is refreshed.
            waitFor("HTTP 404", substring = true)
            assertFalse(shows("Restored"))
            tap(hasText("Refresh") and hasClickAction())
            waitFor("Korzina puma")
            // firstOrNull gives null when no entry has that title, so this checks that the failed
            // restore brought nothing back.
            assertNull(synchronized(st) { st.activityHub().entries.firstOrNull { it.title == "Old draft" } })
        }
    }
}
