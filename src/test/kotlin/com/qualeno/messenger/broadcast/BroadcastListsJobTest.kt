package com.qualeno.messenger.broadcast

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.qualeno.messenger.MainActivity
import com.qualeno.messenger.SignedInTestBase
import com.qualeno.messenger.stubs.addFriendship
import com.qualeno.messenger.stubs.broadcastAccount
import com.qualeno.messenger.stubs.broadcastListsOf
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Through the app's start: from the chat list's menu Alice opens Broadcasts, creates a list
 * with two friends, opens it and sends a broadcast that lands in her direct chat with each of them.
 * Dialogs with text fields settle under Robolectric only on a 320dp-wide screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h891dp-xxhdpi")
class BroadcastListsJobTest : SignedInTestBase() {
    @Test
    fun createListWithTwoFriendsAndSendBroadcast() {
        val bob = user("Bob")
        val carol = user("Carol")
        server.state.addFriendship(alice, bob)
        server.state.addFriendship(carol, alice)

        ActivityScenario.launch(MainActivity::class.java).use {
            waitFor("Chats")
            compose.onNodeWithContentDescription("Menu").performClick()
            waitFor("Broadcasts")
            compose.onNodeWithText("Broadcasts").performClick()
            waitFor("Broadcast lists")
            // The screen's first load has ended (its late answer would empty the list created below).
            waitFor("0 / 500 sends used · 500 left")
            compose.onNodeWithContentDescription("New broadcast list").performClick()
            waitFor("Carol")
            // A list needs a name first.
            compose.onNodeWithText("Create").assertIsNotEnabled()
            type(hasSetTextAction() and hasText("List name"), "Team")
            compose.onNodeWithText("Bob").performClick()
            compose.onNodeWithText("Carol").performClick()
            compose.onNodeWithText("Create").performClick()
            waitServer { server.state.broadcastListsOf(alice.id).singleOrNull()?.memberIds?.toSet() == setOf(bob.id, carol.id) }
            waitFor("2 recipients")

            compose.onNodeWithText("Team").performClick()
            waitFor("Recipients (2)")
            // Nothing to send yet: the send button asks for a message.
            compose.onNodeWithText("Write a message to send").assertIsNotEnabled()
            type(hasSetTextAction() and hasText("Broadcast message"), "Sale tomorrow")
            compose.onNodeWithText("Send to 2 recipients").performClick()
            waitFor("Confirm send")
            compose.onNodeWithText("Confirm send").performClick()
            waitServer {
                listOf(bob, carol).all { peer ->
                    server.state.messages.any { m ->
                        m.senderId == alice.id && m.body == "Sale tomorrow" &&
                            server.state.conversations.single { it.uuid == m.conversationUuid }.memberIds.toSet() == setOf(alice.id, peer.id)
                    }
                }
            }
            waitFor("Sent: 2 · Skipped (no phone): 0 · Failed: 0")
            assertEquals(2, server.state.broadcastAccount(alice.id).used)
        }
    }

    @Test
    fun listWithoutRecipientsGetsThemFromTheEditorThenIsDeleted() {
        val bob = user("Bob")
        server.state.addFriendship(alice, bob)

        ActivityScenario.launch(MainActivity::class.java).use {
            waitFor("Chats")
            compose.onNodeWithContentDescription("Menu").performClick()
            waitFor("Broadcasts")
            compose.onNodeWithText("Broadcasts").performClick()
            compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("New broadcast list").fetchSemanticsNodes().isNotEmpty() }
            // The screen's first load has ended (its late answer would empty the list created below).
            waitFor("0 / 500 sends used · 500 left")
            compose.onNodeWithContentDescription("New broadcast list").performClick()
            waitFor("Bob")
            type(hasSetTextAction() and hasText("List name"), "Later")
            compose.onNodeWithText("Create").performClick()
            waitFor("No recipients yet · tap to add")
            val list = server.state.broadcastListsOf(alice.id).single()

            compose.onNodeWithText("Later").performClick()
            // With no recipients there is nobody to send to.
            waitFor("Add recipients to send")
            // The list's own load shows its title (a late answer would drop the recipients saved below).
            waitFor("Later")
            compose.onNodeWithText("Add recipients to send").assertIsNotEnabled()
            compose.onNodeWithText("Add recipients").performClick()
            waitFor("Bob")
            compose.onNodeWithText("Bob").performClick()
            compose.onNodeWithText("Save 1 recipient").performClick()
            waitServer { list.memberIds == listOf(bob.id) }
            waitFor("Recipients (1)")

            compose.onNodeWithContentDescription("Delete list").performClick()
            waitFor("Delete this list?")
            compose.onNodeWithText("Delete").performClick()
            waitServer { server.state.broadcastListsOf(alice.id).isEmpty() }
            waitFor("Broadcast lists")
        }
    }
}
