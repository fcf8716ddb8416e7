package com.qualeno.messenger.settings.account

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextClearance
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Reached as a person does: Me tab → Settings → Account → "Phone number" moves the
 * account to a new number once the texted code is right (a wrong code first is refused), and
 * → "Recovery email" refuses the primary address, then verifies another with the mailed code.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h891dp-xxhdpi")
class ChangeNumberAndRecoveryEmailJobTest : AccountSettingsTestBase() {
    @Test
    fun changesThePhoneNumberFromAccountSettings() = fromSettingsHub {
        val old = alice.phone!!
        openRow("Account", "Account actions")
        openRow("Phone number", "Current number: $old")
        type(hasSetTextAction() and hasText("New number"), "5559990001")
        tap("Send code")
        waitFor("Enter the code we texted to", substring = true)
        // The outbox's last key is taken as the number the code just went to, and the final
        // assertion expects Alice's phone to become exactly this value.
        val sentTo = synchronized(server.state) { server.state.codeOutbox.keys.last() }
        val code = server.state.lastCode(sentTo)!!
        val codeField = hasSetTextAction() and hasText("Code")
        // The wrong code always differs from the real one: a real 483920 gives 111111, and a real
        // 111111 gives 222222.
        type(codeField, if (code == "111111") "222222" else "111111")
        tap("Verify")
        waitFor("That code is invalid or expired. Request a new one.")
        assertEquals(old, synchronized(server.state) { alice.phone })

        // Clears the refused code so the field holds only the right one before typing it.
        compose.onNode(codeField).performTextClearance()
        type(codeField, code)
        tap("Verify")
        waitFor("$old → $sentTo")
        assertEquals(sentTo, synchronized(server.state) { alice.phone })
    }

    @Test
    fun verifiesARecoveryEmailFromAccountSettings() = fromSettingsHub {
        openRow("Account", "Account actions")
        openRow("Recovery email", "Not set")
        val email = hasSetTextAction() and hasText("Email")
        focusAndType(email, alice.email!!)
        tap("Send code")
        // Alice's own primary address is refused, so no code is sent to it.
        waitFor("Choose a different address than your primary account email.")

        compose.onNode(email).performTextClearance()
        focusAndType(email, "alice.backup@example.test")
        tap("Send code")
        waitFor("Enter the code we emailed to alice.backup@example.test.")
        focusAndType(hasSetTextAction() and hasText("6-digit code"), server.state.lastCode("alice.backup@example.test")!!)
        tap("Verify")
        waitFor("Recovery email verified")
        // The verified address is stored on the server under `secondary_email`.
        assertEquals("alice.backup@example.test", synchronized(server.state) { alice.extra["secondary_email"] })
    }
}
