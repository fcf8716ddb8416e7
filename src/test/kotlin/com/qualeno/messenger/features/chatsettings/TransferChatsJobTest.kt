package com.qualeno.messenger.features.chatsettings

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.qualeno.messenger.stubs.transfers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Through the app's start (home → Settings tab → Chats → Transfer chats): this phone shows a
 * transfer code of its own, then claims the code Alice's old phone created, after a too short and a
 * wrong code. The claim dialog holds a text field, so the screen is 320dp wide.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h891dp-xxhdpi")
class TransferChatsJobTest : ChatSettingsTestBase() {
    @Test
    fun createsAndClaimsATransferCode() {
        openChatSettings {
            // A code made on this phone is shown.
            tapRow("Transfer chats")
            compose.onNodeWithText("Show code on this phone").performClick()
            compose.onNodeWithText("Generate").performClick()
            waitServer { state.transfers().codes.any { it.createdBy == appToken } }
            waitFor(synchronized(state) { state.transfers().codes.last().code })
            compose.onNodeWithText("Close").performClick()

            // The old phone makes its code; this phone claims it.
            val code = runBlocking { chatOf(alice).createTransferCode().transfer!!.code!! }
            tapRow("Transfer chats")
            compose.onNodeWithText("Enter code from old phone").performClick()
            type("ABC")
            compose.onNodeWithText("Claim").assertIsNotEnabled()
            compose.onNode(hasSetTextAction()).performTextClearance()
            type("WRONG123")
            compose.onNodeWithText("Claim").performClick()
            // The dialog shows the server's refusal as the HTTP error it gets.
            waitFor("HTTP 422", substring = true)
            compose.onNode(hasSetTextAction()).performTextClearance()
            type(code)
            compose.onNodeWithText("Claim").performClick()
            waitFor("Imported 1 chat(s) from your backup.")
            assertEquals(appToken, synchronized(state) { state.transfers().codes.single { it.code == code }.claimedBy })
            compose.onNodeWithText("Done").performClick()
            waitGone("Imported 1 chat(s) from your backup.")
        }
    }

    private fun type(text: String) {
        compose.onNode(hasSetTextAction()).performClick()
        compose.onNode(hasSetTextAction()).performTextInput(text)
        waitFor(text)
    }
}
