package com.qualeno.messenger.features.communities

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.qualeno.messenger.stubs.communities
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The rules joining and leaving rest on: a code that is no community's invite is refused and can be
 * retried; a community that requires approval files a request instead of a membership; a member (no
 * admin tools) leaves and the community drops from the list. 320dp wide for the join dialog's field.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h891dp-xxhdpi")
class CommunitiesRulesTest : CommunitiesTestBase() {

    /**
     * Built with Bob's token, so Alice starts outside it. Any mode other than "open" is set after
     * creation. Only the bare invite token is returned.
     */
    private fun bobsCommunity(mode: String = "open"): String = runBlocking {
        val bobs = featuresOf(bob)
        val c = bobs.createCommunity("Neighbours", null, emptyList())
        if (mode != "open") bobs.updateCommunity(c.uuid!!, null, null, membershipMode = mode)
        bobs.communityInviteLink(c.uuid!!).inviteToken!!
    }

    /**
     * Stops right after the confirm tap, so each caller waits for the outcome it expects.
     */
    private fun joinWith(code: String) {
        tap("Join")
        waitFor("Join a community")
        type("Invite link or code", code)
        compose.onNodeWithText("Continue").performClick()
        waitFor("Join this community?")
        compose.onNodeWithText("Confirm join").performClick()
    }

    @Test
    fun anUnknownInviteCodeIsRefusedAndCanBeRetried() {
        // The token goes unused, but the community must exist so that the later
        // community("Neighbours")!! lookup finds it.
        bobsCommunity()
        fromCommunities {
            joinWith("not-a-code")
            waitFor("This invite link is invalid or has been reset.")
            waitFor("Retry join")
            assertFalse(community("Neighbours")!!.roles.containsKey(alice.id))
        }
    }

    @Test
    fun approvalModeFilesAJoinRequest() {
        val token = bobsCommunity(mode = "approval")
        fromCommunities {
            // The test expects the dialog to accept the token behind a "qualeno-community:"
            // prefix.
            joinWith("qualeno-community:$token")
            waitFor("Join request sent — waiting for an admin to approve.")
            val neighbours = community("Neighbours")!!
            assertFalse(neighbours.roles.containsKey(alice.id))
            // Alice's request is the only one filed, and it stays pending.
            assertEquals(listOf(alice.id to "pending"), neighbours.joinRequests.map { it.userId to it.status })
            // A pending request adds nothing to her list, so the empty-list message remains.
            waitFor("No communities yet — create one or join with an invite.")
        }
    }

    @Test
    fun aMemberLeaves() {
        val token = bobsCommunity()
        // Alice joins before the app starts, so Neighbours is already listed at launch.
        runBlocking { app.container.featuresRepository.communityJoinInvite(token) }
        fromCommunities {
            waitFor("Neighbours")
            compose.onNodeWithText("Neighbours").performClick()
            waitFor("Leave community")
            // A member gets no admin tools.
            assertTrue(compose.onAllNodesWithText("Post announcement").fetchSemanticsNodes().isEmpty())
            compose.onNodeWithText("Leave community").performClick()
            waitFor("Leave Neighbours?")
            compose.onNodeWithText("Leave").performClick()
            waitServer { !community("Neighbours")!!.roles.containsKey(alice.id) }
            waitFor("No communities yet — create one or join with an invite.")
        }
    }
}
