package com.qualeno.messenger.account.username

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The rules the username and contact-link jobs rest on: a name that breaks the local rules or is
 * reserved is not claimed; changing a username asks first and frees the old one; a contact link
 * that leads to no one falls back to the QR card without starting a chat.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp-xxhdpi")
class UsernameRulesTest : UsernameTestBase() {
    private val usernameField = hasSetTextAction() and hasText("Username")
    private val lookupField = hasSetTextAction() and hasText("@username")

    @Test
    fun badAndReservedNamesAreNotClaimed() = fromUsernameScreen {
        waitFor("Claim username")
        // A digit first breaks the app's own rule: refused before any request.
        type(usernameField, "1abc")
        waitFor("Must start with a letter")
        tap(hasText("Claim") and hasClickAction())
        // The shape is right but the server keeps the name back.
        compose.onNode(usernameField).performTextReplacement("Admin")
        waitFor("That username is reserved.")
        tap(hasText("Claim") and hasClickAction())
        compose.waitForIdle()
        assertNull(synchronized(server.state) { alice.username })
    }

    @Test
    fun changeAsksFirstAndFreesTheOldName() {
        synchronized(server.state) { alice.username = "alice" }
        fromUsernameScreen {
            waitFor("Current: @alice")
            compose.onNode(usernameField).performTextReplacement("alice_new")
            waitFor("Available")
            tap(hasText("Change") and hasClickAction())
            waitFor("Change username?")
            tap("Cancel")
            waitGone("Change username?")
            assertEquals("alice", synchronized(server.state) { alice.username })

            tap(hasText("Change") and hasClickAction())
            tap("Confirm")
            waitServer { alice.username == "alice_new" }
            waitFor("Current: @alice_new")
            // The old name leads to no one now.
            type(lookupField, "alice")
            tap(hasText("Find") and hasClickAction())
            waitFor("Soft-fail · no account matches that @username.")
        }
    }

    @Test
    fun unknownContactLinkFallsBackToQrCard() = fromLink("linkapp://p/5b0c2a8e-0000-4000-8000-000000000000") {
        waitFor("Contact QR")
        waitFor("Scan or open a contact QR")
        assertNull(directWith(bob))
        assertEquals(0, synchronized(server.state) { server.state.conversations.count { alice.id in it.memberIds } })
    }
}
