package com.qualeno.messenger.social.rooms

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithText
import org.robolectric.RobolectricTestRunner
import com.qualeno.messenger.stubs.ageConfirmedBy
import com.qualeno.messenger.stubs.markRoomSeatPaid
import com.qualeno.messenger.stubs.roomSeatsOf
import com.qualeno.messenger.stubs.roomFavoritesOf
import com.qualeno.messenger.stubs.roomRulesAckedBy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * The Rooms tab opened from the chat list shows the categories; the menu's Premium Page Pass
 * opens its paywall, whose payment is refused until paid, and the seat it then buys is cancelled from
 * the seats view; a category lists its rooms; a room is favourited at a position; an adult room is
 * refused at the age check, then confirmed, its rules accepted and joined, which opens its group chat.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h3000dp-xxhdpi")
class RoomsJobTest : RoomsTestBase() {
    @Test
    fun browseFavouriteAndJoinAnAgeGatedRoom() = fromRooms {
        // The categories of the catalogue.
        waitFor("Social")
        waitFor("Dating")
        waitFor("Jobs")

        // The Premium Page Pass: its paywall shows the stand-in's quote; paying unpaid is refused and nothing is premium.
        waitGone("Marriage") // the live categories (and the pass) have replaced the defaults
        tap(hasContentDescription("Airspace options"))
        tap("Premium Page Pass")
        waitFor("1 month · 19 AED")
        waitFor("12 months · 149 AED")
        tap("Pay & unlock Premium")
        val refusal = hasText("Purchase failed: payment not completed (unpaid).") and hasAnyAncestor(isDialog())
        compose.waitUntil(10_000) { compose.onAllNodes(refusal).fetchSemanticsNodes().isNotEmpty() }
        assertTrue(server.state.roomSeatsOf(alice.id).isEmpty())
        // The seats view, with none, leads to the paywall too; once paid (the test's own call), the chosen plan
        // buys a seat, which the seats view lists and cancels.
        tap("Not now")
        tap(hasContentDescription("Airspace options"))
        tap("Listener seats")
        waitFor("No seats yet.")
        tap("Premium Page Pass")
        waitFor("1 month · 19 AED")
        server.state.markRoomSeatPaid(alice)
        tap("12 months · 149 AED")
        tap("Pay & unlock Premium")
        waitServer { server.state.roomSeatsOf(alice.id).singleOrNull()?.duration == "yearly" }
        tap(hasContentDescription("Airspace options"))
        tap("Listener seats")
        tap("Cancel seat")
        waitFor("No seats yet.")
        assertTrue(server.state.roomSeatsOf(alice.id).isEmpty())
        tap("Close")

        // A category lists more than one room.
        tap("Social")
        waitFor("Friends Zone")
        waitFor("Night Owls")

        // Favourite one at position 1.
        tap(favButtonOf("Friends Zone"))
        waitFor("Favorite position")
        tap("Position 1")
        val friendsZone = room("friends-zone").uuid
        waitServer { server.state.roomFavoritesOf(alice.id) == mapOf(friendsZone to 1) }
        waitGone("Favorite position")

        // An adult room: the age check comes first; refusing it joins nothing.
        tap("Categories")
        tap("Dating")
        // The favourite's reload of Social may land after Dating opens and put its rooms back: Dating is opened again.
        compose.waitUntil(10_000) {
            if (compose.onAllNodesWithText("Night Owls").fetchSemanticsNodes().isNotEmpty()) {
                tap("Categories")
                tap("Dating")
            }
            compose.onAllNodesWithText("Serious Dating").fetchSemanticsNodes().isNotEmpty()
        }
        tapRoom("Serious Dating")
        waitFor("Confirm you are 18+")
        tap("Cancel")
        waitGone("Confirm you are 18+")
        compose.waitForIdle()
        assertFalse(synchronized(server.state) { server.state.ageConfirmedBy(alice.id) })
        assertTrue(membersOf("serious-dating").isEmpty())

        // Tapped again: confirmed, then its rules accepted, and the room is joined.
        tapRoom("Serious Dating")
        waitFor("Confirm you are 18+")
        tap("I am 18+")
        waitFor("Room rules")
        tap("I agree")
        val dating = room("serious-dating").uuid
        waitServer { alice.id in membersOf("serious-dating") }
        synchronized(server.state) {
            assertTrue(server.state.ageConfirmedBy(alice.id))
            assertEquals(setOf(dating), server.state.roomRulesAckedBy(alice.id))
        }
        // Its group chat opens.
        compose.waitUntil(10_000) {
            compose.onAllNodes(hasText("Serious Dating")).fetchSemanticsNodes().isNotEmpty() &&
                compose.onAllNodes(hasText("Categories")).fetchSemanticsNodes().isEmpty()
        }
    }
}
