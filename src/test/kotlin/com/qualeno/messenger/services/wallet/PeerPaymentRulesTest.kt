/*
 * The test credits Alice's wallet with 5.00 and opens Send money through the chat's attach sheet.
 * Typing 6 there should bring up an inline error and disable the send button. After Cancel, the
 * server must hold no payment for Alice and her balance must still be 5.00.
 */
package com.qualeno.messenger.services.wallet

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.qualeno.messenger.conversation.ConversationTestBase
import com.qualeno.messenger.stubs.broadcastAccount
import com.qualeno.messenger.stubs.creditWallet
import com.qualeno.messenger.stubs.paymentsOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The rule peer payments rest on: more than the wallet holds cannot be sent. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h891dp-xxhdpi")
class PeerPaymentRulesTest : ConversationTestBase() {
    /**
     * This matches the editable node whose text contains "Amount".
     */
    private val amountField = hasSetTextAction() and hasText("Amount", substring = true)

    @Test
    fun cannotSendMoreThanTheWalletHolds() {
        synchronized(server.state) { server.state.creditWallet(alice, 5.0) }
        openChatWithBob {
            attach("Payment")
            // The balance line has to show before any amount is typed, because the check of 6
            // against the wallet needs the loaded 5.00.
            waitFor("5.00 USD available")
            compose.onNodeWithText("Send now").performClick()
            waitFor("Send money")
            type(amountField, "6")
            waitFor("not enough wallet balance", substring = true)
            // The amount of 6 is more than the 5.00 available, so the button stays disabled and
            // nothing can be sent.
            compose.onNodeWithText("Send money").assertIsNotEnabled()
            compose.onNodeWithText("Cancel").performClick()
            waitGone("Send money")
            assertTrue(synchronized(server.state) { server.state.paymentsOf(alice).isEmpty() })
            assertEquals(5.0, synchronized(server.state) { server.state.broadcastAccount(alice.id).walletBalance }, 0.001)
        }
    }
}
