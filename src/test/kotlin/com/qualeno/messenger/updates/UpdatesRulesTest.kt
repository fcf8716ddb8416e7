package com.qualeno.messenger.updates

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTouchInput
import com.qualeno.messenger.stubs.statusMutes
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The rules under the updates feed: a post opens its channel, "Find channels" the channel directory and a
 * status the status screen; a long-pressed contact's statuses move to Muted updates (muted on the
 * server too); a reaction to a post whose channel was deleted meanwhile fails with a warning on
 * that post, which Dismiss clears.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class UpdatesRulesTest : UpdatesTestBase() {

    @Test
    fun postFindChannelsAndStatusOpenTheirScreens() = fromUpdates {
        waitFor("Morning headlines")
        tap("Morning headlines")
        waitFor("1 follower · 1 post")
        pressBack()
        tap("Find channels")
        waitFor("Following (2)")
        pressBack()
        tap("Bob")
        waitFor("Status")
        tap("Bob")
        waitFor("Bob at the beach")
    }

    private fun pressBack() = compose.runOnIdle { activity.onBackPressedDispatcher.onBackPressed() }

    @Test
    fun longPressMutesAContactsStatuses() = fromUpdates {
        waitFor("Bob")
        compose.onNodeWithText("Bob").performTouchInput { longClick() }
        waitFor("Mute Bob?")
        tap(hasText("Mute") and hasAnyAncestor(isDialog()))
        waitServer { bob.id in server.state.statusMutes(alice.id) }
        waitFor("Muted updates")
        waitFor("Bob")
        assertTrue(compose.onAllNodes(hasText("Recent updates")).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun reactionToAPostOfADeletedChannelWarnsOnThatPost() = fromUpdates {
        waitFor("Morning headlines")
        runBlocking { channelsOf(carol).delete(channel("Daily News").uuid) }
        tap("👍", 0)
        waitFor("Couldn't send the reaction. Try again.")
        tap("Dismiss")
        waitGone("Couldn't send the reaction. Try again.")
        // The other post is untouched and still reacts.
        tap("👍", 1)
        waitServer { post("New phone launch today").reactions[alice.id] == "👍" }
    }
}
