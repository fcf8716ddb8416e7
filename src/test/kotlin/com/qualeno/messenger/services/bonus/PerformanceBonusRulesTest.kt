package com.qualeno.messenger.services.bonus

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelected
import com.qualeno.messenger.AppTestRunner
import com.qualeno.messenger.stubs.allocatePerformanceBonus
import com.qualeno.messenger.stubs.broadcastAccount
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The rules the bonus rests on: allocations and their withdraw, refunds by quote, payments the server refuses. */
@RunWith(AppTestRunner::class)
@Config(sdk = [35], qualifiers = "w360dp-h2400dp-xxhdpi")
class PerformanceBonusRulesTest : PerformanceBonusTestBase() {

    @Test
    fun aSalesCycleAllocatesEachUnitAndTheBonusIsWithdrawnOnce() {
        signedBefore()
        unitBefore(150.0)
        unitBefore(300.0)
        synchronized(server.state) { server.state.allocatePerformanceBonus("Cycle Q1") }
        fromAppsDashboard {
            waitFor("USD 15.00 · available")
            waitFor("USD 30.00 · available")
            waitFor("USD 45.00")
            tap("Request withdraw to wallet")
            waitServer { bonus().withdrawals.singleOrNull { it.userId == alice.id }?.status == "pending" }
            assertEquals(45.0, onServer { withdrawals.single { it.userId == alice.id }.amountUsd }, 0.001)
            waitFor("USD 45.00 · pending")
            waitFor("USD 15.00 · requested")
            // Nothing is left to withdraw while the request is pending.
            compose.waitUntil(10_000) { shown("No bonus to withdraw") }
            assertFalse(enabled(button("No bonus to withdraw")))
            assertTrue(onServer { allocations.filter { it.userId == alice.id }.all { it.payoutStatus == "requested" } })
        }
    }

    @Test
    fun aUnitInItsPeriodIsRefundedOnlyAsEarlyExitWithThePenalty() {
        signedBefore()
        val unit = unitBefore(200.0, daysAgo = 40)
        fromMeTab {
            // The unit is preselected (as an early exit) once the lists have loaded.
            compose.waitUntil(10_000) { enabled(hasText("Unit ${unit.uuid.take(8)} · M1 · wallet") and isSelected()) }
            // Completing the program is quoted but refused before the period ends.
            tap("Complete program")
            tap("Get refund quote")
            waitFor("Refund USD 200.00 · penalty 0.00 · The unit's period is not completed yet — choose early exit.")
            assertFalse(shown("Confirm refund"))
            tap("Early exit")
            tap("Get refund quote")
            waitFor("Refund USD 100.00 · penalty 100.00 · allowed")
            tap("Confirm refund")
            waitServer { bonus().refunds.any { it.userId == alice.id } }
            val refund = onServer { refunds.single { it.userId == alice.id } }
            assertEquals("early" to 100.0, refund.kind to refund.refundUsd)
            assertEquals("refund_requested", onServer { units.single { it.uuid == unit.uuid }.status })
            waitFor("early · requested · USD 100.00")
            waitFor("No refundable units — soft-fail empty until you buy a unit.")
        }
    }

    @Test
    fun theWalletRefusesWhenShortAndStripeIsLeftUnpaid() {
        signedBefore()
        credit(200.0)
        fromMeTab {
            compose.waitUntil(10_000) { enabled(button("Stake from wallet")) }
            // The wallet was spent elsewhere after the screen loaded: the server refuses the unit.
            synchronized(server.state) { server.state.broadcastAccount(alice.id).walletBalance = 100.0 }
            tap("Stake from wallet")
            waitFor("Insufficient wallet balance for this unit. Top up or pay with Stripe.")
            assertEquals(0, onServer { units.count { it.userId == alice.id } })
            assertEquals(100.0, walletBalance(), 0.001)

            // Stripe: the server's intent cannot be completed here, so no unit is bought.
            tap("Stripe")
            tap("Pay with Stripe")
            waitFor("Stripe mobile not configured on server")
            assertEquals(listOf("requires_payment_method"), onServer { intents.filter { it.userId == alice.id }.map { it.status } })
            assertEquals(0, onServer { units.count { it.userId == alice.id } })
        }
    }
}
