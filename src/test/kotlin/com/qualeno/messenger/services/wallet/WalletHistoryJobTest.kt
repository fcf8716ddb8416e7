package com.qualeno.messenger.services.wallet

import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ActivityScenario
import com.qualeno.messenger.MainActivity
import com.qualeno.messenger.conversation.ConversationTestBase
import com.qualeno.messenger.stubs.broadcastAccount
import com.qualeno.messenger.stubs.creditWallet
import com.qualeno.messenger.stubs.paymentsOf
import com.qualeno.messenger.stubs.requestPayment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Through the app's start: Me tab → Settings → Account → Wallet shows Alice's balance,
 * the requests she is asked to pay and her history; a Stripe top-up is started (the stand-in answers
 * unpaid: nothing is credited); she pays one request from the wallet, cannot pay the next one with
 * what is left, declines it, filters the history, and opens a payment's receipt.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h891dp-xxhdpi")
class WalletHistoryJobTest : ConversationTestBase() {
    private fun balance(user: com.qualeno.messenger.stubs.StandInState.User) =
        synchronized(server.state) { server.state.broadcastAccount(user.id).walletBalance }

    @Before
    fun withPayments() = runBlocking {
        synchronized(server.state) { server.state.creditWallet(alice, 10.0) }
        chatOf(alice).sendPeerPayment(directUuid, 2.0, "Coffee")
        synchronized(server.state) {
            server.state.requestPayment(bob, alice, directUuid, 4.0, "Taxi")
            server.state.requestPayment(bob, alice, directUuid, 5.0, "Lunch")
        }
        Unit
    }

    /** Starts the app and opens Me tab → Settings → Account → Wallet, then runs [body]. */
    private fun openWallet(body: () -> Unit) = ActivityScenario.launch(MainActivity::class.java).use {
        waitFor("Bob")
        openSettingsHub()
        compose.onNode(hasText("Account") and hasClickAction()).performClick()
        val walletRow = hasText("Wallet") and hasClickAction()
        compose.waitUntil(10_000) { compose.onAllNodes(walletRow).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(walletRow)[0].performSemanticsAction(SemanticsActions.OnClick)
        waitFor("8.00 USD")
        body()
    }

    private fun pending(note: String) = synchronized(server.state) { server.state.paymentsOf(alice).first { it.note == note } }

    @Test
    fun topsUpPaysAndDeclinesFromTheHistory() = openWallet {
        waitFor("To pay (2)")
        // The Stripe top-up is started; the stand-in answers unpaid and the balance stays.
        compose.onNodeWithText("Top up with Stripe · 50").performClick()
        waitFor("402", substring = true)
        assertEquals(8.0, balance(alice), 0.001)
        compose.onNodeWithText("Dismiss").performClick()
        waitGone("Dismiss")
        // The reload the refused top-up starts has ended (its late answer would bring the paid request back).
        compose.waitUntil(10_000) { compose.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().isEmpty() }

        // The newest request (Lunch, 5) is paid from the wallet.
        compose.onAllNodesWithText("Pay from wallet")[0].performClick()
        waitServer { pending("Lunch").status == "paid" }
        waitFor("To pay (1)")
        assertEquals(3.0, balance(alice), 0.001)
        assertEquals(7.0, balance(bob), 0.001)

        // 3 left does not pay the Taxi (4): refused, still pending; then declined.
        compose.onNodeWithText("Pay from wallet").performClick()
        waitFor("402", substring = true)
        assertEquals("pending", pending("Taxi").status)
        assertEquals(3.0, balance(alice), 0.001)
        // The reload the refused payment starts has ended (its late answer would bring Decline back).
        compose.waitUntil(10_000) { compose.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("Decline").performClick()
        waitServer { pending("Taxi").status == "declined" }
        waitGone("Decline")

        // Requests only: the two requests, not the coffee Alice sent.
        compose.onNodeWithText("Requests").performClick()
        compose.waitUntil(10_000) {
            compose.onAllNodesWithText("Sent to Bob", substring = true).fetchSemanticsNodes().isEmpty() &&
                compose.onAllNodesWithText("Requested by Bob", substring = true).fetchSemanticsNodes().size == 2
        }
    }

    @Test
    fun opensAReceiptFromTheHistory() = openWallet {
        val coffee = pending("Coffee")
        waitFor("Sent to Bob", substring = true)
        compose.onNodeWithText("Sent to Bob", substring = true).performClick()
        waitFor("Payment receipt")
        waitFor(coffee.uuid)
        waitFor("Reference")
        waitFor("-2.00 USD")
        // The receipt reloads from its top bar.
        compose.onNode(androidx.compose.ui.test.hasContentDescription("Refresh") and hasClickAction()).performClick()
        waitFor(coffee.uuid)
        compose.onNode(androidx.compose.ui.test.hasContentDescription("Back") and hasClickAction()).performClick()
        waitFor("To pay (2)")
    }
}
