package com.qualeno.messenger.features.account

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.qualeno.messenger.MainActivity
import com.qualeno.messenger.conversation.ConversationTestBase
import com.qualeno.messenger.crypto.E2eeCrypto
import com.qualeno.messenger.crypto.E2eeKeyStore
import com.qualeno.messenger.data.api.ApiClient
import com.qualeno.messenger.data.api.PublishKeysBody
import com.qualeno.messenger.stubs.accountPin
import com.qualeno.messenger.stubs.passkeys
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Through the app's start: Me tab → Settings → Account sets and removes the account PIN and
 * registers a passkey; in the direct chat with Bob, More → Safety number shows the number both sides
 * compute. The PIN dialogs hold text fields, so the screen is 320dp wide.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h891dp-xxhdpi")
class AccountSecurityJobTest : ConversationTestBase() {
    private val pinField = hasSetTextAction() and hasText("PIN")
    private val confirmField = hasSetTextAction() and hasText("Confirm PIN")

    /** Starts the app and opens Me tab → Settings → Account, then runs [body]. */
    private fun openAccount(body: () -> Unit) = ActivityScenario.launch(MainActivity::class.java).use {
        waitFor("Bob")
        openSettingsHub()
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Account") and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasText("Account") and hasClickAction()).performClick()
        waitFor("Two-step verification")
        body()
    }

    @Test
    fun setsAndRemovesPinAndRegistersPasskey() = openAccount {
        // The account (GET me) has loaded (its late answer would undo the PIN set below).
        waitFor(alice.email!!)
        // A PIN whose confirmation differs cannot be saved; once they match it is.
        compose.onNodeWithText("Set a 6-digit PIN").performClick()
        waitFor("Set account PIN")
        type(pinField, "482913")
        type(confirmField, "482931")
        compose.onNodeWithText("Save").assertIsNotEnabled()
        compose.onNode(confirmField).performTextReplacement("482913")
        compose.onNodeWithText("Save").performClick()
        waitServer { alice.accountPin() == "482913" }
        waitFor("PIN enabled")

        // Removal takes the current PIN.
        compose.onNodeWithText("PIN enabled").performClick()
        waitFor("Change account PIN")
        type(pinField, "482913")
        compose.onNodeWithText("Remove").performClick()
        waitServer { alice.accountPin() == null }
        waitFor("Set a 6-digit PIN")

        compose.onNodeWithText("Register for faster sign-in").performClick()
        waitFor("Add passkey")
        compose.onNodeWithText("Register").performClick()
        waitServer { alice.passkeys().map { it["label"] } == listOf("This phone") }
        waitFor("1 registered")
    }

    @Test
    fun wrongPinDoesNotRemoveIt() {
        synchronized(server.state) { alice.extra["account_pin"] = "482913"; alice.extra["has_account_pin"] = true }
        openAccount {
            // The row says so once the account (GET me) has loaded.
            waitFor("PIN enabled")
            compose.onNodeWithText("PIN enabled").performClick()
            waitFor("Change account PIN")
            type(pinField, "000000")
            compose.onNodeWithText("Remove").performClick()
            // The dialog shows the server's refusal (HTTP 422) and stays open.
            compose.waitUntil(10_000) { compose.onAllNodesWithText("422", substring = true).fetchSemanticsNodes().isNotEmpty() }
            waitFor("Change account PIN")
            assertEquals("482913", synchronized(server.state) { alice.accountPin() })
        }
    }

    @Test
    fun safetyNumberMatchesBothSides() {
        val bobKeys = E2eeCrypto.generateIdentityKeyPair()
        runBlocking {
            E2eeKeyStore(app).publishIfNeeded(app.container.api)
            val token = synchronized(server.state) { server.state.issueToken(bob) }
            ApiClient.create(server.baseUrl) { token }
                .publishKeys(PublishKeysBody(identityKey = bobKeys.first, deviceId = "bob-phone", platform = "android"))
        }
        openChatWithBob {
            val alicePub = runBlocking { chatOf(bob).peerKeys(alice.id).identityKey }!!
            val number = E2eeCrypto.safetyNumber(alicePub, bobKeys.first)
            assertEquals(number, E2eeCrypto.safetyNumber(bobKeys.first, alicePub))
            // The top bar's "More" (the composer has one too, further down the tree).
            compose.onAllNodesWithContentDescription("More").onFirst().performClick()
            waitFor("Safety number")
            compose.onNodeWithText("Safety number").performClick()
            waitFor(number)
        }
    }
}
