package com.qualeno.messenger.status

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performSemanticsAction
import com.qualeno.messenger.AppTestRunner
import com.qualeno.messenger.stubs.statuses
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * Through the app's start: Bob and Carol each posted a status; Alice's status screen lists
 * both, she views Bob's (the stand-in records her as a viewer), opens her own status (posted through
 * the API) from her row, which counts it, and sees who viewed it, then deletes it and her row is empty again.
 */
@RunWith(AppTestRunner::class)
@Config(sdk = [35], qualifiers = "w411dp-h891dp-xxhdpi")
class StatusJobTest : StatusTestBase() {
    @Test
    fun viewStatusesSeeViewersAndDeleteOwn() {
        runBlocking {
            statusesOf(bob).postText("Bob's morning run")
            statusesOf(carol).postText("Carol at the beach")
            val mine = statusesOf(alice).postText("Alice's first update")
            // Bob has seen Alice's status before she looks at its viewers.
            statusesOf(bob).view(mine.uuid!!)
        }
        fromStatus {
            waitFor("Recent updates")
            waitFor("Carol")
            tap(hasText("Bob"))
            waitFor("Bob's morning run")
            waitServer { alice.id in status(bob, "Bob's morning run")!!.viewers }
            compose.onNodeWithContentDescription("Close").performSemanticsAction(SemanticsActions.OnClick)
            waitGone("Bob's morning run")

            // Her own row counts her update once her statuses have loaded; a tap opens it.
            waitFor("1 update ·", substring = true)
            tap(hasText("My status"))
            waitFor("Alice's first update")
            tap(hasText("Viewers", substring = true))
            waitFor("Viewed by")
            waitFor("1 viewer")
            // Bob's row in the sheet, beside his row in the feed under the viewer.
            compose.waitUntil(10_000) { compose.onAllNodesWithText("Bob").fetchSemanticsNodes().size >= 2 }
            // The sheet's scrim, once the sheet has settled.
            compose.waitUntil(10_000) { compose.onAllNodes(hasContentDescription("Close sheet")).fetchSemanticsNodes().isNotEmpty() }
            compose.onNode(hasContentDescription("Close sheet")).performSemanticsAction(SemanticsActions.OnClick)
            waitGone("Viewed by")

            tap(hasContentDescription("Delete"))
            waitFor("Delete this status?")
            tap(hasText("Delete"))
            waitServer { status(alice, "Alice's first update") == null }
            waitGone("Alice's first update")
            waitFor("Status deleted")
            waitFor("Tap to view your updates or add one")
        }
        // Bob's and Carol's statuses stay; only Alice's is gone.
        val left = synchronized(server.state) { server.state.statuses().map { it.body } }
        assertEquals(listOf("Bob's morning run", "Carol at the beach"), left)
        assertNull(status(alice, "Alice's first update"))
    }

    @Test
    fun dismissedViewersErrorKeepsRetry() {
        runBlocking { statusesOf(alice).postText("Alice's second update") }
        fromStatus {
            waitFor("1 update ·", substring = true)
            tap(hasText("My status"))
            waitFor("Alice's second update")
            // The backend cannot be reached while the viewers load.
            server.down = true
            try {
                tap(hasText("Viewers", substring = true))
                waitFor("Couldn’t load viewers")
                tap(hasText("Dismiss"))
                waitGone("Dismiss")
                // The sheet still says the load failed and offers Retry, not "No views yet".
                waitFor("Retry")
                assertEquals(0, compose.onAllNodesWithText("No views yet").fetchSemanticsNodes().size)
            } finally {
                server.down = false
            }
            tap(hasText("Retry"))
            waitFor("No views yet")
        }
    }
}
