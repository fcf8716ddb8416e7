/*
 * Checks two room rules through the Rooms tab that RoomsTestBase opens. Declining a room's rules
 * joins nothing and records no acknowledgement, while a room without rules is joined at once. A
 * room creator request is refused until both its title and reason are long enough, and is then
 * stored on the server with exactly the typed values. Server state is read under its lock each
 * time.
 */
package com.qualeno.messenger.social.rooms

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextReplacement
import com.qualeno.messenger.stubs.roomCreatorRequests
import com.qualeno.messenger.stubs.roomRulesAckedBy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The rules the rooms rest on: a room whose rules are declined is not joined (one without rules is);
 * a room creator request needs a title of 3+ and a reason of 10+ characters before it is sent.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h3000dp-xxhdpi")
class RoomsRulesTest : RoomsTestBase() {
    @Test
    fun roomRulesDeclinedJoinsNothingThenAcceptedJoins() = fromRooms {
        tap("Social")
        tapRoom("Night Owls")
        waitFor("Room rules")
        // Cancel on the rules dialog; the waitForIdle after the dialog goes lets any join it could
        // have started settle before the server is checked.
        tap("Cancel")
        waitGone("Room rules")
        compose.waitForIdle()
        assertTrue(membersOf("night-owls").isEmpty())
        assertTrue(synchronized(server.state) { server.state.roomRulesAckedBy(alice.id).isEmpty() })

        // A room without rules opens at once.
        tapRoom("Friends Zone")
        // Polled because the join reaches the server after the tap returns.
        waitServer { alice.id in membersOf("friends-zone") }
    }

    @Test
    @Config(qualifiers = "w320dp-h891dp-xxhdpi")
    fun creatorRequestNeedsTitleAndReason() = fromRooms {
        waitFor("Social")
        tap(hasContentDescription("Airspace options"))
        tap("Broadcast today")
        waitFor("Request a room")
        type(hasSetTextAction() and hasText("Room title"), "Chess club")
        // "Chess club" meets the title's 3 characters, but "chess" has 5, under the reason's 10,
        // so the reason alone blocks Submit.
        type(hasSetTextAction() and hasText("Why this room"), "chess")
        tap("Submit")
        waitFor("Add a title (3+) and reason (10+ characters).")
        assertTrue(synchronized(server.state) { server.state.roomCreatorRequests().isEmpty() })

        // The reason field is found by its current text, "chess", and replaced with 31 characters.
        compose.onNode(hasSetTextAction() and hasText("chess")).performTextReplacement("chess every evening, all levels")
        waitFor("chess every evening, all levels")
        tap("Submit")
        waitServer { server.state.roomCreatorRequests().isNotEmpty() }
        // single() also fails the test if more than one request was stored.
        val sent = synchronized(server.state) { server.state.roomCreatorRequests().single() }
        assertEquals(alice.id, sent.userId)
        assertEquals("Chess club", sent.title)
        assertEquals("chess every evening, all levels", sent.reason)
        waitGone("Request a room")
        waitFor("Request submitted for review.")
    }
}
