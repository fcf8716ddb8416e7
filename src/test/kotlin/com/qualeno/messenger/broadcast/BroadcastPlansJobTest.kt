package com.qualeno.messenger.broadcast

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.qualeno.messenger.MainActivity
import com.qualeno.messenger.SignedInTestBase
import com.qualeno.messenger.stubs.broadcastAccount
import com.qualeno.messenger.stubs.creditWallet
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Through the app's start: the app opens on the Apps tab (its `qualeno://apps` link), Alice
 * opens "Plan & ads", sees her send quota, cannot buy a pack with an empty wallet nor top up by card
 * (unpaid), and after the test's own credit buys a pack from the wallet balance.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class BroadcastPlansJobTest : SignedInTestBase() {
    @Test
    fun quotaShownThenPackBoughtWithBalanceOnlyAfterCredit() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("qualeno://apps"))
            .setClass(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
        ActivityScenario.launch<MainActivity>(intent).use {
            val grid = hasScrollAction() and hasAnyDescendant(hasText("Explore"))
            compose.waitUntil(10_000) { compose.onAllNodes(grid).fetchSemanticsNodes().isNotEmpty() }
            compose.onNode(grid).performScrollToNode(hasText("Plan & ads"))
            compose.onNodeWithText("Plan & ads").performClick()
            waitFor("Broadcast send quota")
            waitFor("500 / 500 sends")
            waitFor("USD 0 available")

            // An empty wallet pays for nothing, and a card top-up is not settled here.
            compose.onNodeWithText("Purchase sends · USD 5").performClick()
            waitFor("Not enough wallet balance for USD 5. Top up first.")
            compose.onNodeWithText("Top up USD 5").performClick()
            waitFor("Payment required: the card payment was not completed.")
            assertEquals(0.0, server.state.broadcastAccount(alice.id).walletBalance, 0.0)
            assertEquals(0, server.state.broadcastAccount(alice.id).bonus)

            server.state.creditWallet(alice, 20.0)
            compose.onNodeWithText("Refresh").performClick()
            waitFor("USD 20 available")
            compose.onNodeWithText("Purchase sends · USD 5").performClick()
            waitServer { server.state.broadcastAccount(alice.id).bonus == 100 }
            waitFor("+100 sends added")
            waitFor("600 / 600 sends")
            waitFor("USD 15 available")
            assertEquals(15.0, server.state.broadcastAccount(alice.id).walletBalance, 0.0)
        }
    }
}
