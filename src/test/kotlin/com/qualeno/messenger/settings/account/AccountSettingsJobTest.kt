package com.qualeno.messenger.settings.account

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.performTextClearance
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Through the app's start: Me tab → Settings → Account shows Alice's account (email, phone,
 * the rows of its sub-screens); deleting the account refuses anything but "DELETE" typed, then deletes
 * it on the stand-in and leaves for the sign-in screen. Signing out ends the session on the stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h891dp-xxhdpi")
class AccountSettingsJobTest : AccountSettingsTestBase() {
    private fun openAccount() {
        openRow("Account", "Account actions")
        waitFor(alice.email!!)
        waitFor(alice.phone!!, substring = true)
    }

    @Test
    fun showsTheAccountThenDeletesItOnlyWhenDeleteIsTyped() = fromSettingsHub {
        openAccount()
        listOf("Username", "Recovery email", "Phone number", "Two-step verification", "Plans").forEach { waitFor(it) }
        tap("Delete account")
        waitFor("Delete account?")
        val field = hasSetTextAction() and hasAnyAncestor(isDialog())
        type(field, "delete")
        val confirm = hasText("Delete") and hasClickAction() and hasAnyAncestor(isDialog())
        compose.waitForIdle()
        assertTrue(compose.onAllNodes(confirm and isEnabled()).fetchSemanticsNodes().isEmpty())
        synchronized(server.state) { assertTrue(alice in server.state.users) }

        compose.onNode(field).performTextClearance()
        type(field, "DELETE")
        tapInDialog("Delete")
        waitServer { alice !in server.state.users }
        waitFor("Password")
    }

    @Test
    fun logOutEndsTheSessionOnTheServer() = fromSettingsHub {
        openAccount()
        tap("Log out")
        waitServer { server.state.tokens.values.none { it == alice.id } }
        waitFor("Password")
        assertFalse(synchronized(server.state) { server.state.tokens.containsValue(alice.id) })
    }
}
