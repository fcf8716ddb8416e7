package com.qualeno.messenger.settings.privacy

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.qualeno.messenger.stubs.StandInState
import com.qualeno.messenger.stubs.blockUser
import com.qualeno.messenger.stubs.blockedBy
import com.qualeno.messenger.stubs.privacyBlocks
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Through the app's start: Me tab → Settings → Privacy → Blocked contacts lists the two
 * users Alice blocked (not the one who blocked her), narrows them by a search, and unblocks one
 * after a confirmation (a first Cancel keeps her blocked); the stand-in's block list follows.
 * Someone Alice blocks from their chat's More menu (Block contact, or Report chat with "Also
 * block") is listed there too.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h891dp-xxhdpi")
class BlockedContactsJobTest : PrivacySettingsTestBase() {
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

    @Test
    fun blockedFromTheChatIsListed() {
        val bob = user("Bob")
        listedAfterChatMenu(bob) {
            compose.onNodeWithText("Block contact").performClick()
            waitServer { server.state.blockedBy(alice).map { it.blockedId } == listOf(bob.id) }
        }
    }

    @Test
    fun reportWithAlsoBlockBlocks() {
        val carol = user("Carol")
        listedAfterChatMenu(carol) {
            compose.onNodeWithText("Report chat").performClick()
            waitFor("Also block this contact")
            compose.onNode(isToggleable()).performClick()
            compose.onNodeWithText("Spam").performClick()
            waitServer {
                server.state.privacyBlocks().reports.any { it.reporterId == alice.id && it.reportedId == carol.id && it.reason == "spam" } &&
                    server.state.blockedBy(alice).map { it.blockedId } == listOf(carol.id)
            }
        }
    }

    /**
     * Starts the app with [peer]'s chat (holding one message of theirs), opens it from the chat
     * list and its top bar's More menu, runs [inMenu], leaves the chat and sees [peer] alone in
     * Settings → Privacy → Blocked contacts.
     */
    private fun listedAfterChatMenu(peer: StandInState.User, inMenu: () -> Unit) {
        runBlocking { chatOf(peer).run { sendText(startDirect(phone = alice.phone).uuid, "Hi Alice") } }
        fromPrivacySettings(first = {
            waitFor(peer.name!!)
            compose.onNodeWithText(peer.name!!).performClick()
            // The chat's own load has named the peer (the call buttons show).
            compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("Voice call").fetchSemanticsNodes().isNotEmpty() }
            // The top bar's "More" (the composer has one too, further down the tree).
            compose.onAllNodesWithContentDescription("More").onFirst().performClick()
            inMenu()
            compose.onNodeWithContentDescription("Back").performClick()
        }) {
            openRow("Blocked contacts", "Search blocked")
            waitFor("Blocked (1)")
            waitFor(peer.name!!)
        }
    }
}
