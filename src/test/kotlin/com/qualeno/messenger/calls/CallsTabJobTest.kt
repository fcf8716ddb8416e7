package com.qualeno.messenger.calls

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import com.qualeno.messenger.stubs.callLinks
import com.qualeno.messenger.stubs.calls
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Through the app's start (home → Calls): the history shows the two calls of the stand-in
 * (Bob's missed call, Alice's call to Carol); Alice creates a call link, finds it under My links,
 * revokes it, and once tries to join with a code that is no link. The link dialog holds a text
 * field, so the screen is 320dp wide.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h891dp-xxhdpi")
class CallsTabJobTest : CallsTabTestBase() {

    @Test
    fun showsHistoryAndCreatesListsRevokesAndJoinsCallLinks() = fromCallsTab {
        waitFor("Bob")
        waitFor("Carol")
        waitFor("Missed voice call", substring = true)
        waitFor("Outgoing voice call", substring = true)

        tap(hasContentDescription("Join by link"))
        waitFor("Call links")
        // The dialog's first load of My links has ended (its late answer would drop the link created below).
        waitGone("Loading your links…")
        tap("Create & share")
        waitServer { server.state.callLinks.any { it.hostId == alice.id } }
        val link = synchronized(server.state) { server.state.callLinks.single { it.hostId == alice.id } }
        waitFor("Ready to share")
        waitFor(link.token, substring = true)

        tap("My links")
        waitFor("Active links you created. Revoke to stop new joins.")
        waitFor(link.token, substring = true)
        tap("Revoke")
        waitServer { link.revokedAt != null }
        waitFor("Link revoked.")
        waitFor("Not joinable")

        // A code that is no link: the server knows none, the dialog says so and nothing rings.
        val callsBefore = server.state.calls().size
        tap("Join")
        waitFor("Link or code")
        type(hasSetTextAction() and hasText("Link or code"), "not-a-link")
        tapJoinButton()
        compose.waitUntil(10_000) {
            compose.onAllNodesWithText("wasn’t found", substring = true).fetchSemanticsNodes().isNotEmpty()
        }
        assertEquals(callsBefore, server.state.calls().size)
        assertNotNull(link.revokedAt)
    }
}
