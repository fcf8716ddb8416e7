package com.qualeno.messenger.services.wallet

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.qualeno.messenger.conversation.ConversationTestBase
import com.qualeno.messenger.stubs.broadcastAccount
import com.qualeno.messenger.stubs.creditWallet
import com.qualeno.messenger.stubs.paymentsOf
import com.qualeno.messenger.stubs.requestPayment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Through the app's start: in the direct chat with Bob, the composer's attach sheet → Payment
 * requests money (a too small amount is refused first) and sends money from Alice's wallet; Bob's
 * request then shows in the chat and Alice pays it from her wallet; Bob pays Alice's request and her
 * open chat shows it paid. The dialog holds text fields, so the screen is 320dp wide.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h891dp-xxhdpi")
class PeerPaymentChatJobTest : ConversationTestBase() {
    private val amountField = hasSetTextAction() and hasText("Amount", substring = true)
    private val noteField = hasSetTextAction() and hasText("Note")

    private fun openPaymentDialog() {
        attach("Payment")
        waitFor("Request money")
        // The wallet is loaded once the balance line shows.
        waitFor("available", substring = true)
    }

    @Test
    fun requestsSendsAndPaysInTheChat() {
        synchronized(server.state) { server.state.creditWallet(alice, 30.0) }
        openChatWithBob {
            // A request: below the minimum is refused in the dialog, then 12 with a note goes out.
            openPaymentDialog()
            type(amountField, "0.5")
            compose.onNodeWithText("Request money").performClick()
            waitFor("Amount must be at least 1.00", substring = true)
            compose.onNode(amountField).performTextReplacement("12")
            type(noteField, "Dinner")
            compose.onNodeWithText("Request money").performClick()
            waitServer {
                server.state.paymentsOf(alice).any { it.kind == "request" && it.amount == 12.0 && it.payerId == bob.id && it.status == "pending" }
            }
            waitGone("Request money")
            waitFor("Awaiting their wallet payment")
            assertEquals("payment_request", sentByAlice().last().type)

            // Sending 20 moves it from Alice's wallet to Bob's.
            openPaymentDialog()
            compose.onNodeWithText("Send now").performClick()
            waitFor("Send money")
            type(amountField, "20")
            type(noteField, "Gift")
            compose.onNodeWithText("Send money").performClick()
            waitServer { server.state.broadcastAccount(bob.id).walletBalance == 20.0 }
            waitGone("Send money")
            waitFor("Paid (wallet)")
            assertEquals(10.0, synchronized(server.state) { server.state.broadcastAccount(alice.id).walletBalance }, 0.001)

            // Bob asks for 4; Alice pays it from the bubble.
            val request = synchronized(server.state) { server.state.requestPayment(bob, alice, directUuid, 4.0, "Snacks") }
            compose.waitUntil(10_000) {
                compose.onAllNodesWithText("Pay from GL wallet").fetchSemanticsNodes().isNotEmpty()
            }
            compose.onNodeWithText("Pay from GL wallet").performClick()
            waitServer { request.status == "paid" }
            compose.waitUntil(10_000) {
                compose.onAllNodesWithText("Pay from GL wallet").fetchSemanticsNodes().isEmpty() &&
                    compose.onAllNodesWithText("Paid (wallet)").fetchSemanticsNodes().size == 2
            }
            assertEquals(6.0, synchronized(server.state) { server.state.broadcastAccount(alice.id).walletBalance }, 0.001)
            assertEquals(24.0, synchronized(server.state) { server.state.broadcastAccount(bob.id).walletBalance }, 0.001)

            // Bob pays Alice's request of 12: her open chat shows it paid without being reopened.
            val dinner = synchronized(server.state) { server.state.paymentsOf(alice).first { it.kind == "request" && it.amount == 12.0 } }
            runBlocking { chatOf(bob).payPeerPayment(dinner.uuid) }
            compose.waitUntil(10_000) {
                compose.onAllNodesWithText("Awaiting their wallet payment").fetchSemanticsNodes().isEmpty() &&
                    compose.onAllNodesWithText("Paid (wallet)").fetchSemanticsNodes().size == 3
            }
        }
    }
}
