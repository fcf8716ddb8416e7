package com.qualeno.messenger.channels

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isDialog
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
 * Through the app's start (apps dashboard → Channel → a channel): in her own channel, which
 * Bob follows, Alice posts two updates and reacts to one; in Bob's channel, which she follows, she
 * reacts to his update and mutes the channel for 8 hours. The compose dialog holds a text field, so
 * the screen is 320dp wide.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h891dp-xxhdpi")
class ChannelProfileJobTest : ChannelsTestBase() {

    @Test
    fun postsReactsAndMutes() {
        runBlocking {
            val bakery = channelsOf(alice).create("Alice's Bakery", null)!!
            channelsOf(bob).follow(bakery.uuid!!)
            val tech = channelsOf(bob).create("Tech News", null)!!
            channelsOf(bob).createPost(tech.uuid!!, "Kotlin 2.2 is out")
            channelsOf(alice).follow(tech.uuid!!)
        }
        fromChannels {
            tap("Mine (1)")
            tap("Alice's Bakery")
            waitFor("You’re the admin · posts reach 1 follower")
            for (text in listOf("Fresh croissants at 8", "Sourdough on Sunday")) {
                tap("Compose")
                waitFor("Visible to 1 follower.")
                type(hasSetTextAction() and hasAnyAncestor(isDialog()), text)
                tap("Post")
                waitServer { posts("Alice's Bakery").any { it.body == text } }
                // The dialog, still holding the text until the answer comes, closes first.
                waitGone("Visible to 1 follower.")
                waitFor(text)
            }
            assertEquals(listOf(alice.id, alice.id), posts("Alice's Bakery").map { it.authorId })
            waitFor("1 follower · 2 posts")
            // Opened again, the channel shows its posts as loaded, with no reload of the posting still on
            // its way to overwrite the reaction below.
            tap("Back")
            tap("Mine (1)")
            tap("Alice's Bakery")
            waitFor("1 follower · 2 posts")
            waitFor("Sourdough on Sunday")
            // The newest post comes first; Alice reacts to it.
            compose.onAllNodesWithText("❤️")[0].performClick()
            waitServer { posts("Alice's Bakery").single { it.body == "Sourdough on Sunday" }.reactions[alice.id] == "❤️" }
            waitFor("❤️ 1")
            tap("Back")

            tap("Following (1)")
            tap("Tech News")
            waitFor("Kotlin 2.2 is out")
            tap("👍")
            waitServer { posts("Tech News").single().reactions[alice.id] == "👍" }
            waitFor("👍 1")
            tap("Menu")
            tap("Mute for 8 hours")
            waitServer { channel("Tech News")!!.mutes.containsKey(alice.id) }
            assertTrue(channel("Tech News")!!.mutes[alice.id] != null)
            waitFor("Muted for 8 hours")
            waitFor("Muted · won’t show in Updates feed")
        }
    }
}
