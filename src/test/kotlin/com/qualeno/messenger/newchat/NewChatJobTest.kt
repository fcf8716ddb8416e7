package com.qualeno.messenger.newchat

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.qualeno.messenger.MainActivity
import com.qualeno.messenger.conversation.ConversationTestBase
import com.qualeno.messenger.stubs.addFriendship
import com.qualeno.messenger.stubs.rolesOf
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Through the app's start (MainActivity → home → chat list): a new group of two
 * friends made from the chat list's new-chat button opens its conversation; and the group info
 * reached from a group conversation's more menu renames the group.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class NewChatJobTest : ConversationTestBase() {
    /**
     * single throws unless exactly one stored conversation has this uuid, and it reads under the
     * state lock because the server may be writing.
     */
    private fun conversation(uuid: String) = synchronized(server.state) { server.state.conversations.single { it.uuid == uuid } }

    /** Starts the app on the chat list, opens the chat named [title] and waits for its composer. */
    private fun openChat(title: String, body: () -> Unit) = ActivityScenario.launch(MainActivity::class.java).use {
        waitFor(title)
        compose.onNodeWithText(title).performClick()
        waitComposer()
        body()
    }

    /**
     * The composer's Attach button only exists on an open conversation, so its presence is used as
     * the sign that the chat screen has loaded.
     */
    private fun waitComposer() = compose.waitUntil(10_000) {
        compose.onAllNodesWithContentDescription("Attach").fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun newGroupOfTwoFriendsFromChatListOpensIt() {
        val carol = user("Carol")
        synchronized(server.state) {
            // The two friendships record Alice on different sides, and both Bob and Carol are then
            // expected among her choices in the group picker.
            server.state.addFriendship(alice, bob)
            server.state.addFriendship(carol, alice)
        }
        ActivityScenario.launch(MainActivity::class.java).use {
            waitFor("Bob")
            compose.onNodeWithContentDescription("New chat").performClick()
            waitFor("New group")
            compose.onNodeWithText("New group").performClick()
            waitFor("Carol")
            type(hasSetTextAction() and hasText("Group name"), "Trip")
            // Bob's and Carol's checkboxes.
            compose.onAllNodes(isToggleable()).assertCountEquals(2)
            repeat(2) { compose.onAllNodes(isToggleable())[it].performClick() }
            compose.onNodeWithText("Create group").performClick()
            waitFor("Group created")
            compose.onNodeWithText("Open group").performClick()
            waitComposer()
            waitFor("Trip")
        }
        // Runs after the scenario has closed; single requires exactly one conversation titled
        // "Trip", and the member set must include Alice as the creator.
        val group = synchronized(server.state) { server.state.conversations.single { it.title == "Trip" } }
        assertEquals(setOf(alice.id, bob.id, carol.id), group.memberIds.toSet())
    }

    @Test
    fun groupInfoFromConversationMenuRenamesGroup() {
        val carol = user("Carol")
        // The phones are non-null here because the base class's users are made with phones;
        // runBlocking is needed because createGroup suspends.
        val uuid = runBlocking { chatOf(alice).createGroup("Book club", listOf(bob.phone!!, carol.phone!!)).uuid }
        // Alice must be the group's admin before the test, since the rename below goes through her
        // account.
        assertEquals("admin", synchronized(server.state) { server.state.rolesOf(conversation(uuid))[alice.id] })
        openChat("Book club") {
            // The top bar's more button comes before the composer's.
            compose.onAllNodesWithContentDescription("More")[0].performClick()
            waitFor("Group info")
            compose.onNodeWithText("Group info").performClick()
            waitFor("Members (3)")
            // The editable name field is found by the group's current name, and it is clicked to
            // focus it before its text is replaced.
            val name = compose.onNode(hasSetTextAction() and hasText("Book club"))
            name.performClick()
            name.performTextReplacement("Readers")
            compose.onNodeWithText("Save name").performClick()
            // The server's title is polled first, so the on-screen check below follows a completed
            // save rather than only the local edit.
            waitServer { conversation(uuid).title == "Readers" }
            // The screen's top bar shows the saved name.
            waitFor("Readers")
        }
    }
}
