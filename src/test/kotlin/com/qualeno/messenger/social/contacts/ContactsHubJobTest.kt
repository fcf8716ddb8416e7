package com.qualeno.messenger.social.contacts

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Alice opens Contacts from the chat list's menu. Her phone book (Bob, Carol and Zed, who is
 * not on QualeNo) is matched: Bob and Carol show. She searches for Zed by mistake (nothing), closes the
 * search, adds all her contacts at once (a friend request to each) and starts a chat with Bob.
 */
@RunWith(RobolectricTestRunner::class)
class ContactsHubJobTest : ContactsTestBase() {
    @Test
    fun matchQuickAddAndChat() = fromContacts {
        waitFor("2 on QualeNo · 3 phone contacts scanned")
        waitFor("Bob")
        waitFor("Carol")
        waitFor("3 on device")
        assertTrue(compose.onAllNodes(androidx.compose.ui.test.hasText("Zed")).fetchSemanticsNodes().isEmpty())

        // Zed is not on QualeNo: searching for him finds no one.
        compose.onNodeWithContentDescription("Search").performClick()
        type(hasSetTextAction(), "Zed")
        waitFor("No contacts on QualeNo yet.")
        compose.onNodeWithContentDescription("Close search").performClick()
        waitFor("Carol")

        compose.onNodeWithText("Add all discoverable contacts").performClick()
        waitFor("Friend requests sent to 2 contacts.")
        waitFor("Requests sent")
        val requests = requestsByAlice()
        assertEquals(setOf(bob.id, carol.id), requests.map { it.addresseeId }.toSet())
        assertTrue(requests.all { it.status == "pending" })

        compose.onNodeWithText("Bob").performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("Attach").fetchSemanticsNodes().isNotEmpty() }
        waitServer {
            server.state.conversations.any { it.type == "direct" && it.memberIds.toSet() == setOf(alice.id, bob.id) }
        }
    }
}
