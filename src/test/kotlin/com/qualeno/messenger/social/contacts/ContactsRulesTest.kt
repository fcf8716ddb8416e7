package com.qualeno.messenger.social.contacts

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.qualeno.messenger.stubs.StandInFriendship
import com.qualeno.messenger.stubs.friendArea
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The rules quick add rests on: a friend is not asked again and a user who is not discoverable cannot
 * be added, so nothing is sent.
 */
@RunWith(RobolectricTestRunner::class)
class ContactsRulesTest : ContactsTestBase() {
    @Test
    fun quickAddSkipsFriendsAndUndiscoverable() {
        synchronized(server.state) {
            server.state.friendArea.friendships += StandInFriendship(server.state.nextId(), bob.id, alice.id, "accepted")
            carol.extra["discoverable"] = false
        }
        fromContacts {
            waitFor("2 on QualeNo · 3 phone contacts scanned")
            // Bob is a friend already (Message), Carol cannot be added (no Add button).
            waitFor("Message")
            assertTrue(compose.onAllNodes(hasText("Add")).fetchSemanticsNodes().isEmpty())
            compose.onNodeWithText("Add all discoverable contacts").performClick()
            waitFor("No new friend requests to send.")
            assertEquals(emptyList<StandInFriendship>(), requestsByAlice())
        }
    }
}
