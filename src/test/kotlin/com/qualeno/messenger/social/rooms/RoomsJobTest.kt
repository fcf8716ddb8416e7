package com.qualeno.messenger.social.rooms

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import org.robolectric.RobolectricTestRunner
import com.qualeno.messenger.stubs.ageConfirmedBy
import com.qualeno.messenger.stubs.roomFavoritesOf
import com.qualeno.messenger.stubs.roomRulesAckedBy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * Job 40: the Rooms tab opened from the chat list shows the categories; a category lists its rooms;
 * a room is favourited at a position; an adult room is refused at the age check, then confirmed,
 * its rules accepted and joined, which opens its group chat.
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
