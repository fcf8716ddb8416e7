package com.qualeno.messenger.social.friends

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performTextClearance
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Friends — favourite a friend, discover people with filters, send a request, accept Bob's and chat. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "w320dp-h891dp-xxhdpi")
class FriendsJobTest : FriendsTestBase() {
    @Test
    fun favouriteDiscoverRequestAcceptAndChat() = fromFriends {
        // Carol, already a friend, becomes a favourite.
        tap(hasContentDescription("Favorite"))
        waitServer { friendship(alice, carol)?.favoriteBy?.contains(alice.id) == true }
        waitFor("Favorites (1)")

        // The directory lists more than one person; a search that matches no one says so.
        tap("Find")
        waitFor("Dave")
        waitFor("Erin")
        type(hasSetTextAction(), "zzz")
        waitFor("No people match these filters.")
        compose.onNode(hasSetTextAction()).performTextClearance()
        waitFor("Erin")

        // The dating filter leaves Dave; Alice sends him a request.
        tap("Dating")
        waitGone("Erin")
        tap("Add friend")
        waitServer { friendship(alice, dave)?.status == "pending" }
        assertEquals(alice.id, friendship(alice, dave)!!.requesterId)
        waitFor("Pending")

        // Bob's incoming request: accepted, and the direct chat with him opens.
        tap("Requests")
        waitFor("Bob")
        tap("Accept")
        waitServer { friendship(alice, bob)?.status == "accepted" }
        waitServer {
            server.state.conversations.any { it.type == "direct" && alice.id in it.memberIds && bob.id in it.memberIds }
        }
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Requests").fetchSemanticsNodes().isEmpty() }
        assertTrue(friendship(alice, carol)!!.favoriteBy.contains(alice.id))
    }
}
