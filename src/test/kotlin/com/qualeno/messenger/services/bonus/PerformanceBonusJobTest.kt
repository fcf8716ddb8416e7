package com.qualeno.messenger.services.bonus

import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextInput
import com.qualeno.messenger.AppTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The performance bonus: sign the agreement, buy units from the wallet, see them. */
@RunWith(AppTestRunner::class)
@Config(sdk = [35], qualifiers = "w360dp-h2400dp-xxhdpi")
class PerformanceBonusJobTest : PerformanceBonusTestBase() {

    @Test
    fun signTheAgreementAndBuyTwoUnitsFromTheWallet() {
        credit(500.0)
        fromMeTab {
            // Unsigned: the agreement text shows and buying waits for the signature.
            waitFor("Units are bought for one period", substring = true)
            assertFalse(enabled(button("Stake from wallet")))

            // One letter is not a legal name: the sign button stays off.
            val nameField = hasSetTextAction() and hasText("Type your full legal name to sign")
            type(nameField, "A")
            assertFalse(enabled(button("E-sign agreement")))
            compose.onNode(nameField).performTextInput("lice Smith")
            compose.waitUntil(10_000) { enabled(button("E-sign agreement")) }
            tap("E-sign agreement")
            waitServer { bonus().signatures[alice.id]?.legalName == "Alice Smith" }
            waitFor("Already signed")

            // The amount starts at the minimum (150); paid from the wallet.
            compose.waitUntil(10_000) { enabled(button("Stake from wallet")) }
            tap("Stake from wallet")
            waitServer { bonus().units.count { it.userId == alice.id } == 1 }
            waitFor("USD 150.00 · active")
            // The reload the unit starts has ended (its late overview would replace the next unit's).
            compose.waitUntil(10_000) { compose.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().isEmpty() }

            // A second unit of 300 from the preset.
            tap("$300")
            tap("Stake from wallet")
            waitServer { bonus().units.count { it.userId == alice.id } == 2 }
            waitFor("USD 300.00 · active")
            assertEquals(listOf(150.0, 300.0), onServer { units.filter { it.userId == alice.id }.map { it.contributionUsd } })
            assertEquals(50.0, walletBalance(), 0.001)

            // 50 left: a third unit of 150 is more than the wallet holds, and the screen says so.
            tap("$150")
            compose.waitUntil(10_000) { shown("Insufficient wallet balance") }
            assertTrue(shown("Wallet balance too low for this unit — top up or pay with Stripe."))
            assertFalse(enabled(button("Insufficient wallet balance")))
            assertEquals(2, onServer { units.count { it.userId == alice.id } })
        }
    }
}
