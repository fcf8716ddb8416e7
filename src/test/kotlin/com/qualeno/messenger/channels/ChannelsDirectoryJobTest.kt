package com.qualeno.messenger.channels

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.performTextClearance
import com.qualeno.messenger.stubs.channels
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Through the app's start (apps dashboard → Channel): Alice follows two of Bob's channels
 * from Discover, sees their update under Following, creates a channel of her own, and joins Bob's
 * invite-only channel by its invite link after a code that is no invite shows its error. The join
 * dialog holds a text field, so the screen is 320dp wide.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h891dp-xxhdpi")
class ChannelsDirectoryJobTest : ChannelsTestBase() {

    @Test
    fun followsTwoCreatesOneAndJoinsOneByInvite() {
        val inviteUrl = runBlocking {
            val bobs = channelsOf(bob)
            bobs.create("Daily Deals", "Bargains every morning")
            val tech = bobs.create("Tech News", null)!!
            bobs.createPost(tech.uuid!!, "Kotlin 2.2 is out")
            val club = bobs.create("Secret Club", null)!!
            bobs.setFollowPrivacy(club.uuid!!, "invite_only", "staff")
            bobs.inviteLink(club.uuid!!).inviteUrl!!
        }
        fromChannels {
            // Nothing followed yet: the empty Following tab leads to Discover.
            waitFor("Follow channels to see updates here")
            tap("Browse channels")
            waitFor("Daily Deals")
            tap(hasText("Follow") and hasAnyAncestor(hasText("Daily Deals")))
            waitServer { alice.id in channel("Daily Deals")!!.followers }
            // Its reload shows before the next follow (a later answer would replace the next one's list).
            waitFor("Following (1)")
            tap(hasText("Follow") and hasAnyAncestor(hasText("Tech News")))
            waitServer { alice.id in channel("Tech News")!!.followers }
            tap("Following (2)")
            waitFor("Latest updates")
            waitFor("Kotlin 2.2 is out")

            // A channel of her own: it opens once created.
            tap("Create")
            waitFor("New channel")
            type(hasSetTextAction() and hasText("Channel name"), "Alice's Bakery")
            type(hasSetTextAction() and hasText("Description (optional)"), "Fresh bread daily")
            tap("Create")
            waitServer { channel("Alice's Bakery") != null }
            assertEquals(alice.id, channel("Alice's Bakery")!!.ownerId)
            assertEquals("Fresh bread daily", channel("Alice's Bakery")!!.description)
            waitFor("No posts yet. Tap Compose to share an update.")
            tap("Back")
            waitFor("Mine (1)")

            // Join by invite: a code that is no invite first.
            tap("Join")
            waitFor("Join channel")
            val field = hasSetTextAction() and hasAnyAncestor(isDialog())
            type(field, "nosuchinvite")
            tap(hasText("Join") and hasAnyAncestor(isDialog()))
            waitFor("This invite link is invalid or turned off. · invite still shown")
            assertTrue(alice.id !in channel("Secret Club")!!.followers)
            compose.onNode(field).performTextClearance()
            type(field, inviteUrl)
            tap(hasText("Join") and hasAnyAncestor(isDialog()))
            waitServer { alice.id in channel("Secret Club")!!.followers }
            // Joined: the channel opens; back on the list three channels are followed.
            waitFor("1 follower · 0 posts")
            tap("Back")
            waitFor("Following (3)")
            assertEquals(3, synchronized(server.state) { server.state.channels().all.count { alice.id in it.followers } })
        }
    }
}
