package com.qualeno.messenger.channels

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The channel's admin side, through the app's start (apps dashboard → Channel → Mine → her channel):
 * Alice makes Bob, a follower, a moderator and takes it back (with the confirmation), creates the
 * channel's invite link and turns it off, and removes Dave from the followers. Once she promotes
 * Carol, who stopped following while the dialog was open: the stand-in refuses, the dialog says
 * why and offers a retry, and nobody is promoted.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h891dp-xxhdpi")
class ChannelAdminJobTest : ChannelsTestBase() {

    @Test
    fun moderatorsInviteLinkAndFollowers() {
        val carol = user("Carol")
        val dave = user("Dave")
        val uuid = runBlocking {
            val bakery = channelsOf(alice).create("Alice's Bakery", null)!!
            for (u in listOf(bob, carol, dave)) channelsOf(u).follow(bakery.uuid!!)
            bakery.uuid!!
        }
        fromChannels {
            tap("Mine (1)")
            tap("Alice's Bakery")
            waitFor("You’re the admin · posts reach 3 followers")

            // Moderators: the followers in following order (Bob, Carol, Dave) can be promoted.
            tap("Menu")
            tap("Moderators")
            waitFor("Promote a follower")
            compose.waitUntil(10_000) { promoteButtons().size == 3 }
            runBlocking { channelsOf(carol).unfollow(uuid) }
            promoteButtons()[1].performClick()
            waitFor("Only followers can be made moderators.")
            waitFor("Retry promote")
            assertTrue(channel("Alice's Bakery")!!.moderators.isEmpty())
            tap("Dismiss")
            waitGone("Only followers can be made moderators.")

            promoteButtons()[0].performClick()
            waitServer { bob.id in channel("Alice's Bakery")!!.moderators }
            waitFor("Moderator added.")
            // Bob is listed as a moderator now; the owner's row has no Remove.
            tap("Remove")
            waitFor("Remove Bob as moderator?")
            tap(hasText("Remove") and hasAnyAncestor(hasAnyDescendant(hasText("Remove Bob as moderator?"))))
            waitServer { channel("Alice's Bakery")!!.moderators.isEmpty() }
            waitFor("Moderator removed.")
            assertTrue(bob.id in channel("Alice's Bakery")!!.followers)
            tap("Done")

            // The invite link: created, then turned off.
            tap("Menu")
            tap("Invite link")
            waitFor("No invite link yet.")
            tap("Create invite link")
            waitServer { channel("Alice's Bakery")!!.let { it.inviteToken != null && it.inviteEnabled } }
            val token = channel("Alice's Bakery")!!.inviteToken!!
            waitFor("https://messenger.example/channel/$token")
            tap("Turn off")
            waitServer { !channel("Alice's Bakery")!!.inviteEnabled }
            waitFor("The invite link is off.")
            waitFor("Turn link on")
            assertEquals(token, channel("Alice's Bakery")!!.inviteToken)
            tap("Done")

            // Followers: Bob and Dave are left; Alice removes Dave.
            tap("Menu")
            tap("Followers")
            waitFor("Dave")
            compose.waitUntil(10_000) { removeButtons().size == 2 }
            removeButtons()[1].performClick()
            waitFor("Remove Dave?")
            tap(hasText("Remove") and hasAnyAncestor(hasAnyDescendant(hasText("Remove Dave?"))))
            waitServer { dave.id !in channel("Alice's Bakery")!!.followers }
            waitFor("Dave removed")
            assertEquals(listOf(bob.id), channel("Alice's Bakery")!!.followers)
        }
    }

    /**
     * A moderator (Alice, in Bob's channel) shares the invite link and manages followers but not
     * moderators or follow settings; she may remove plain followers only, not other moderators.
     * When Bob takes her role away meanwhile, her removal is refused and the list is read again.
     */
    @Test
    fun moderatorRemovesFollowersOnly() {
        val carol = user("Carol")
        val dave = user("Dave")
        val uuid = runBlocking {
            val tech = channelsOf(bob).create("Tech News", null)!!
            for (u in listOf(alice, carol, dave)) channelsOf(u).follow(tech.uuid!!)
            channelsOf(bob).setModerator(tech.uuid!!, alice.id, true)
            channelsOf(bob).setModerator(tech.uuid!!, carol.id, true)
            tech.uuid!!
        }
        fromChannels {
            tap("Following (1)")
            tap("Tech News")
            waitFor("3 followers · 0 posts")
            tap("Menu")
            waitFor("Invite link")
            assertTrue(compose.onAllNodesWithText("Moderators").fetchSemanticsNodes().isEmpty())
            assertTrue(compose.onAllNodesWithText("Follow settings").fetchSemanticsNodes().isEmpty())
            tap("Followers")
            waitFor("Dave")
            waitFor("Carol")
            assertEquals(1, removeButtons().size)
            runBlocking { channelsOf(bob).setModerator(uuid, alice.id, false) }
            tap("Remove")
            waitFor("Remove Dave?")
            tap(hasText("Remove") and hasAnyAncestor(hasAnyDescendant(hasText("Remove Dave?"))))
            waitFor("Followers of this channel are hidden.")
            assertTrue(dave.id in channel("Tech News")!!.followers)
        }
    }

    private fun buttons(label: String, matcher: SemanticsMatcher = hasText(label) and isEnabled()) =
        compose.onAllNodes(matcher).fetchSemanticsNodes().indices.map { compose.onAllNodes(matcher)[it] }

    private fun promoteButtons() = buttons("Promote")

    private fun removeButtons() = buttons("Remove")
}
