package com.qualeno.messenger.updates

import androidx.compose.ui.test.onAllNodesWithText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Through the app's start (apps dashboard → Updates): Bob's status shows in the strip and
 * both followed channels' posts in the feed; Alice reacts to a post, taps the same reaction again
 * by mistake (which takes it back) and reacts once more, then mutes the other channel always, and
 * its post leaves the feed.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class UpdatesJobTest : UpdatesTestBase() {

    @Test
    fun showsStripAndChannelPostsReactsAndMutes() = fromUpdates {
        // The strip: Bob's unseen status; the feed: both channels, newest post first.
        waitFor("Recent updates")
        waitFor("Bob")
        waitFor("Morning headlines")
        waitFor("New phone launch today")
        waitFor("Daily News")
        waitFor("Tech Talk")

        // React to the Daily News post (the first post).
        tap("👍", 0)
        waitServer { post("Morning headlines").reactions[alice.id] == "👍" }
        waitFor("👍 1")
        // The same reaction again takes it back; then Alice reacts with ❤️.
        tap("👍 1")
        waitServer { post("Morning headlines").reactions.isEmpty() }
        waitGone("👍 1")
        tap("❤️", 0)
        waitServer { post("Morning headlines").reactions[alice.id] == "❤️" }
        waitFor("❤️ 1")
        assertTrue(post("New phone launch today").reactions.isEmpty())

        // Mute Tech Talk (the second post's Mute) always: its post leaves the feed.
        tap("Mute", 1)
        waitFor("Mute always")
        tap("Mute always")
        waitServer { channel("Tech Talk").mutes.containsKey(alice.id) }
        assertEquals(null, channel("Tech Talk").mutes[alice.id])
        waitGone("New phone launch today")
        assertTrue(compose.onAllNodesWithText("Morning headlines").fetchSemanticsNodes().isNotEmpty())
        assertTrue(channel("Daily News").mutes.isEmpty())
    }
}
