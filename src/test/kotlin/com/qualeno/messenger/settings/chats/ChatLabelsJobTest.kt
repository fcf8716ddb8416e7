package com.qualeno.messenger.settings.chats

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextClearance
import androidx.test.core.app.ActivityScenario
import com.qualeno.messenger.MainActivity
import com.qualeno.messenger.SignedInTestBase
import com.qualeno.messenger.stubs.addChatLabel
import com.qualeno.messenger.stubs.chatLabelsOf
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Through the app's start (home → Me tab → Labels): Alice's label "Customers" is listed, she
 * creates "VIP", tries a second "vip" (refused: the name is taken), renames "Customers" to "Clients"
 * and deletes "VIP". The label dialog holds a text field, so the screen is 320dp wide.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h891dp-xxhdpi")
class ChatLabelsJobTest : SignedInTestBase() {
    private val state get() = server.state
    private val nameField = hasSetTextAction() and hasText("Name")

    private fun labelNames() = state.chatLabelsOf(alice).map { it.name }

    @Test
    fun createsRenamesAndDeletesLabels() {
        state.addChatLabel(alice, "Customers", "#25D366")
        ActivityScenario.launch(MainActivity::class.java).use {
            openMeTab()
            openMeRow("Labels")
            waitFor("Customers")

            // A second label.
            compose.onNodeWithContentDescription("Add label").performClick()
            waitFor("New label")
            type(nameField, "VIP")
            compose.onNodeWithText("Create").performClick()
            waitServer { labelNames() == listOf("Customers", "VIP") }
            waitGone("New label")
            waitFor("VIP")

            // The same name again is refused by the server; the dialog stays open with the reason.
            compose.onNodeWithContentDescription("Add label").performClick()
            waitFor("New label")
            type(nameField, "vip")
            compose.onNodeWithText("Create").performClick()
            waitFor("A label with that name already exists.")
            assertEquals(listOf("Customers", "VIP"), synchronized(state) { labelNames() })
            compose.onNodeWithText("Cancel").performClick()
            waitGone("New label")

            // Renaming: the row opens the dialog with the name filled in.
            compose.onNode(hasText("Customers") and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
            waitFor("Edit label")
            // The refused "vip" save does not leave its retry banner on this dialog.
            compose.onNodeWithText("Label not applied — tap Retry").assertDoesNotExist()
            compose.onNode(hasSetTextAction() and hasText("Customers")).performTextClearance()
            type(nameField, "Clients")
            compose.onNodeWithText("Save").performClick()
            waitServer { labelNames() == listOf("Clients", "VIP") }
            waitGone("Edit label")
            waitFor("Clients")

            // Deleting VIP (the second row's delete button), after the confirmation.
            compose.onAllNodesWithContentDescription("Delete")[1].performClick()
            waitFor("Delete label?")
            compose.onNodeWithText("Delete").performClick()
            waitServer { labelNames() == listOf("Clients") }
            waitGone("Delete label?")
            waitGone("VIP")
        }
    }
}
