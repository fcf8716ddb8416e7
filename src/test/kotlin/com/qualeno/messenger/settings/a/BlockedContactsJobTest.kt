package com.qualeno.messenger.settings.a

import androidx.compose.ui.test.hasSetTextAction
import com.qualeno.messenger.stubs.blockUser
import com.qualeno.messenger.stubs.blockedBy
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Job 78 through the app's start: Me tab → Settings → Privacy → Blocked contacts lists the two
 * users Alice blocked (not the one who blocked her), narrows them by a search, and unblocks one
 * after a confirmation (a first Cancel keeps her blocked); the stand-in's block list follows.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h891dp-xxhdpi")
class BlockedContactsJobTest : SettingsATestBase() {
    @Test
    fun listsSearchesAndUnblocks() {
        val bob = user("Bob")
        val carol = user("Carol")
        val dave = user("Dave")
        synchronized(server.state) {
            server.state.blockUser(alice, bob)
            server.state.blockUser(alice, carol)
            server.state.blockUser(dave, alice)
        }
        fromPrivacySettings {
            openRow("Blocked contacts", "Search blocked")
            waitFor("Blocked (2)")
            waitFor("Bob")
            waitFor("Carol")
            assertEquals(0, compose.onAllNodes(androidx.compose.ui.test.hasText("Dave")).fetchSemanticsNodes().size)

            type(hasSetTextAction(), "car")
            waitGone("Bob")
            waitFor("Carol")

            tap("Unblock")
            waitFor("Unblock Carol?")
            tapInDialog("Cancel")
            waitNoDialog()
            assertEquals(2, synchronized(server.state) { server.state.blockedBy(alice).size })

            tap("Unblock")
            waitFor("Unblock Carol?")
            tapInDialog("Unblock")
            waitServer { server.state.blockedBy(alice).map { it.blockedId } == listOf(bob.id) }
            waitNoDialog()
            waitFor("Blocked (1)")
            waitFor("Carol unblocked")
        }
    }
}
