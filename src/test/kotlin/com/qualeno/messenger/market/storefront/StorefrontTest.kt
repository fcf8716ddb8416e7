package com.qualeno.messenger.market.storefront

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.qualeno.messenger.MainActivity
import com.qualeno.messenger.SignedInTestBase
import com.qualeno.messenger.stubs.StandInState
import com.qualeno.messenger.stubs.addItem
import com.qualeno.messenger.stubs.becomeSeller
import com.qualeno.messenger.stubs.broadcastAccount
import com.qualeno.messenger.stubs.commerce
import com.qualeno.messenger.stubs.creditWallet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.RobolectricTestRunner

/**
 * A shop's storefront: Bob's catalogue link opens his storefront from the app's start; Alice
 * adds two items to her cart, tries to pay with an empty wallet (refused, nothing ordered), and pays
 * once her wallet holds enough.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h891dp-xxhdpi")
class StorefrontTest : SignedInTestBase() {
    private lateinit var bob: StandInState.User
    private lateinit var slug: String

    @Before
    fun bobsShop() {
        bob = user("Bob")
        synchronized(server.state) {
            val shop = server.state.becomeSeller(bob, "Bob Bakery")
            server.state.addItem(shop, mapOf("title" to "Sourdough loaf", "price" to 12.0))
            server.state.addItem(shop, mapOf("title" to "Rye rolls", "price" to 8.0))
            // The slug comes from the shop record that becomeSeller built, and it is the last path
            // segment of the link launched below.
            slug = shop.fields["slug"] as String
        }
    }

    private fun tap(text: String) {
        // Requiring enabled, clickable nodes keeps a label that is only text, or a button still
        // disabled while loading, from being tapped.
        val node = hasText(text) and hasClickAction() and isEnabled()
        compose.waitUntil(10_000) { compose.onAllNodes(node).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(node)[0].performClick()
        compose.waitForIdle()
    }

    /**
     * Reads Alice's cart lines straight from the server state; callers either poll it through
     * waitServer or wrap it in the state lock.
     */
    private fun cartLines() = server.state.commerce().cartOf(alice.id)

    @Test
    fun catalogueLinkOpensStorefrontAndTheCartIsPaidFromTheWallet() {
        // setClass pins the VIEW intent to MainActivity, so the link is handed to the app's start
        // activity instead of being resolved among installed apps.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://larkspur.example/b/$slug")).setClass(app, MainActivity::class.java)
        ActivityScenario.launch<MainActivity>(intent).use {
            waitFor("Bob Bakery")
            waitFor("Sourdough loaf")
            waitFor("Rye rolls")

            // tap clicks the first match, which is the first item's button; after it the cart
            // holds one unit.
            tap("Add to cart")
            waitServer { cartLines().sumOf { it.qty } == 1 }
            waitFor("Checkout cart (1)")
            // A plain click on index 1 reaches the second item's button, because tap would pick
            // the first one again.
            compose.onAllNodes(hasText("Add to cart") and hasClickAction())[1].performClick()
            // Two lines, not a quantity of two, shows the second tap added the other item rather
            // than repeating the first.
            waitServer { cartLines().size == 2 }
            waitFor("Checkout cart (2)")

            // An empty wallet cannot pay: the stand-in refuses and nothing is ordered.
            tap("Checkout cart (2)")
            tap("Pay from wallet")
            waitFor("Insufficient wallet balance", substring = true)
            // Both checks run under one lock, so they see the same state: the refused payment
            // created no order and did not clear the cart.
            synchronized(server.state) {
                assertTrue(server.state.commerce().orders.none { it.buyerId == alice.id })
                assertEquals(2, cartLines().size)
            }

            synchronized(server.state) { server.state.creditWallet(alice, 50.0) }
            tap("Checkout cart (2)")
            tap("Pay from wallet")
            waitServer { server.state.commerce().orders.any { it.buyerId == alice.id } }
            waitFor("Checked out 1 order(s)", substring = true)
            synchronized(server.state) {
                assertTrue(cartLines().isEmpty())
                // Each item was added once, so the charge is 12 + 8 = 20 and 50 − 20 = 30; the
                // 0.001 tolerance absorbs floating-point error.
                assertEquals(30.0, server.state.broadcastAccount(alice.id).walletBalance, 0.001)
            }
        }
    }
}
