package com.qualeno.messenger.market.cart

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.qualeno.messenger.MainActivity
import com.qualeno.messenger.SignedInTestBase
import com.qualeno.messenger.stubs.Commerce
import com.qualeno.messenger.stubs.StandInState
import com.qualeno.messenger.stubs.addItem
import com.qualeno.messenger.stubs.becomeSeller
import com.qualeno.messenger.stubs.commerce
import org.junit.Before

/**
 * What the cart tests share: Alice signed in, Bob and Carol selling; the app is started on the market
 * hub (the `qualeno://market` hub link) and its cart badge opens the cart overlay.
 */
abstract class CartTestBase : SignedInTestBase() {
    protected lateinit var bob: StandInState.User
    protected lateinit var carol: StandInState.User

    @Before
    fun withSellers() {
        bob = user("Bob")
        carol = user("Carol")
    }

    /** A published item of [seller]'s shop. */
    protected fun item(seller: StandInState.User, title: String, price: Double): Commerce.Item =
        synchronized(server.state) { server.state.addItem(server.state.becomeSeller(seller), mapOf("title" to title, "price" to price)) }

    /** Puts [qty] of [item] in Alice's cart (what the market's add to cart did before). */
    protected fun inCart(item: Commerce.Item, qty: Int = 1) =
        synchronized(server.state) { server.state.commerce().cartOf(alice.id) += Commerce.CartLine(item.uuid, qty) }

    protected fun cart(): List<Commerce.CartLine> = synchronized(server.state) { server.state.commerce().cartOf(alice.id).toList() }

    protected fun orders(): List<Commerce.Order> = synchronized(server.state) { server.state.commerce().orders.filter { it.buyerId == alice.id } }

    /** Starts the app on the market hub, opens the cart from its badge, then runs [body]. */
    protected fun fromCart(body: () -> Unit) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("qualeno://market")).setClass(app, MainActivity::class.java)
        ActivityScenario.launch<MainActivity>(intent).use {
            // A tap while home is still settling may be undone by its start: tapped again until it opens.
            compose.waitUntil(10_000) {
                val badge = hasContentDescription("Cart") and hasClickAction() and isEnabled()
                if (compose.onAllNodes(badge).fetchSemanticsNodes().isNotEmpty() && !cartShown()) {
                    compose.onAllNodes(badge)[0].performClick()
                    compose.waitForIdle()
                }
                cartShown()
            }
            body()
        }
    }

    private fun cartShown() = compose.onAllNodesWithText("Deliver to").fetchSemanticsNodes().isNotEmpty()

    /** Taps the (first) node [matcher] finds once it is there and enabled. */
    protected fun tap(matcher: SemanticsMatcher, index: Int = 0) {
        compose.waitUntil(10_000) { compose.onAllNodes(matcher and isEnabled()).fetchSemanticsNodes().size > index }
        compose.onAllNodes(matcher and isEnabled())[index].performClick()
    }

    protected fun tap(text: String) = tap(hasText(text) and !hasSetTextAction())
}
