package com.qualeno.messenger.features.starred

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import com.qualeno.messenger.stubs.chatLists
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Through the app's start: from the chat list's menu Alice opens Lists, creates a list of
 * two chats (after trying once without a name), sees it in its detail, takes one chat out, renames
 * it and deletes it. Then the rule renaming rests on: a blank name is refused and the old one stays.
 * The rename dialog holds a text field, so the screen is 320dp wide.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h891dp-xxhdpi")
class ChatListsJobTest : FeaturesTestBase() {

    private fun aliceLists() = synchronized(server.state) { server.state.chatLists.filter { it.ownerId == alice.id } }

    private fun withBookClub(): String = runBlocking {
        app.container.chatRepository.createGroup("Book club", listOf(bob.phone!!)).uuid
    }

    @Test
    fun createsAListOfTwoChatsEditsAndDeletesIt() {
        val groupUuid = withBookClub()
        fromChatListMenu("Lists") {
            waitFor("No lists yet")
            compose.onNodeWithText("Create list").performClick()
            waitFor("New list")
            // No name yet: refused before anything is sent.
            compose.onNodeWithText("Create").performClick()
            waitFor("Enter a name for the list.")
            assertTrue(aliceLists().isEmpty())

            type(hasSetTextAction() and hasText("List name"), "Family")
            waitFor("Book club")
            compose.onNodeWithText("Bob").performClick()
            compose.onNodeWithText("Book club").performClick()
            compose.onNodeWithText("Create").performClick()
            waitServer { aliceLists().size == 1 }
            assertEquals(listOf(directUuid, groupUuid).sorted(), aliceLists().single().conversationUuids.sorted())

            // The new list's detail: its two chats.
            waitFor("Family")
            waitFor("Book club")
            waitFor("Edit")
            compose.onNodeWithText("Edit").performClick()
            waitFor("Select all")
            waitFor("Book club")
            compose.onNodeWithText("Book club").performClick()
            compose.onNodeWithText("Save").performClick()
            waitServer { aliceLists().single().conversationUuids == listOf(directUuid) }
            waitGone("Select all")

            waitFor("Rename")
            compose.onNodeWithText("Rename").performClick()
            val field = hasSetTextAction() and hasAnyAncestor(isDialog())
            compose.onNode(field).performTextClearance()
            type(field, "Family chats")
            compose.onNodeWithText("Save").performClick()
            waitServer { aliceLists().single().name == "Family chats" }

            compose.onNodeWithContentDescription("Back").performClick()
            waitFor("1 chat · tap to edit")
            compose.onNodeWithText("Family chats").assertExists()
            compose.onNodeWithContentDescription("Delete list").performClick()
            waitFor("Delete list?")
            compose.onNodeWithText("Delete").performClick()
            waitServer { aliceLists().isEmpty() }
            waitFor("No lists yet")
        }
    }

    @Test
    fun renameToABlankNameIsRefusedAndTheNameStays() {
        runBlocking { app.container.featuresRepository.createChatList("Work", listOf(directUuid)) }
        fromChatListMenu("Lists") {
            waitFor("Work")
            compose.onNodeWithText("Work").performClick()
            waitFor("Rename")
            compose.onNodeWithText("Rename").performClick()
            val field = hasSetTextAction() and hasAnyAncestor(isDialog())
            compose.onNode(field).performClick()
            compose.onNode(field).performTextClearance()
            compose.onNodeWithText("Save").performClick()
            waitFor("The name field is required.")
            assertEquals("Work", aliceLists().single().name)
        }
    }
}
