/*
 * Two Robolectric tests on ChannelsTestBase. Each builds Bob's channels and Alice's follows
 * through channelsOf before the app starts, then drives the UI inside fromChannels with tap and
 * waitFor and checks server state through channel(). The first test expects an unchanged follower
 * list after a refused follow. The second expects a post to leave the feed while the Following
 * count stays the same.
 */
package com.qualeno.messenger.channels

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The rules the directory rests on: an invite-only channel cannot be followed from Discover (the
 * server's refusal shows, nothing changes), and a muted channel's updates leave the followed
 * channels' feed while it stays followed.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h891dp-xxhdpi")
class ChannelsRulesTest : ChannelsTestBase() {

    @Test
    fun anInviteOnlyChannelIsNotFollowedFromDiscover() {
        runBlocking {
            val club = channelsOf(bob).create("Secret Club", null)!!
            channelsOf(bob).setFollowPrivacy(club.uuid!!, "invite_only", "staff")
        }
        fromChannels {
            tap("Discover (1)")
            // Tapped again while a reload of the list swallows the tap; a refused follow changes nothing.
            val refused = "This channel is invite-only — ask for its invite link."
            // Follow is clicked only while no refusal shows and an enabled button exists.
            // waitForIdle lets each answer render before the next check, so a refused follow is
            // not sent twice, and the wait ends once the refusal text appears.
            compose.waitUntil(10_000) {
                val follow = compose.onAllNodes(hasText("Follow") and hasAnyAncestor(hasText("Secret Club")) and isEnabled())
                if (compose.onAllNodesWithText(refused).fetchSemanticsNodes().isEmpty() && follow.fetchSemanticsNodes().isNotEmpty()) {
                    follow[0].performClick()
                    compose.waitForIdle()
                }
                compose.onAllNodesWithText(refused).fetchSemanticsNodes().isNotEmpty()
            }
            // "Following (0)" shows that the app's own count agrees with the server's empty
            // followers list.
            assertTrue(channel("Secret Club")!!.followers.isEmpty())
            waitFor("Following (0)")
        }
    }

    @Test
    fun aMutedChannelLeavesTheFeed() {
        runBlocking {
            val bobs = channelsOf(bob)
            val tech = bobs.create("Tech News", null)!!
            bobs.createPost(tech.uuid!!, "Kotlin 2.2 is out")
            val deals = bobs.create("Daily Deals", null)!!
            bobs.createPost(deals.uuid!!, "Half-price coffee")
            channelsOf(alice).follow(tech.uuid!!)
            channelsOf(alice).follow(deals.uuid!!)
        }
        fromChannels {
            // Both posts show at the start because Alice follows both channels, so muting only
            // Tech News makes its post the one that must vanish.
            waitFor("Kotlin 2.2 is out")
            waitFor("Half-price coffee")
            tap("Tech News")
            tap("Menu")
            tap("Mute")
            waitFor("Channel muted")
            tap("Back")
            waitFor("Half-price coffee")
            // The count stays at 2 because muting drops Tech News's post from the feed but keeps
            // the follow.
            compose.waitUntil(10_000) { compose.onAllNodes(hasText("Kotlin 2.2 is out")).fetchSemanticsNodes().isEmpty() }
            waitFor("Following (2)")
        }
    }
}
