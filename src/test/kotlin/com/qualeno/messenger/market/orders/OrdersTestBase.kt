package com.qualeno.messenger.market.orders

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ActivityScenario
import com.qualeno.messenger.MainActivity
import com.qualeno.messenger.SignedInTestBase
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.ApiClient
import com.qualeno.messenger.stubs.Commerce
import com.qualeno.messenger.stubs.StandInState
import com.qualeno.messenger.stubs.addItem
import com.qualeno.messenger.stubs.becomeSeller
import com.qualeno.messenger.stubs.broadcastAccount
import com.qualeno.messenger.stubs.commerce
import com.qualeno.messenger.stubs.creditWallet
import kotlinx.coroutines.runBlocking
import org.junit.Before

/**
 * What the order, customer and insight tests share: Alice signed in, Bob and Carol; orders are placed
 * through the stand-in's own order call as their buyer (what the cart or a listing did before); the app
 * is started on home and walked from the Me tab (its "Orders" row, or My shop's "Catalogue" row).
 */
abstract class OrdersTestBase : SignedInTestBase() {
    protected lateinit var bob: StandInState.User
    protected lateinit var carol: StandInState.User

    @Before
    fun withOthers() {
        bob = user("Bob")
        carol = user("Carol")
    }

    /** The market API as [user] calls it (for what others do meanwhile). */
    protected fun commerceOf(user: StandInState.User): CommerceRepository {
        val token = synchronized(server.state) { server.state.issueToken(user) }
        return CommerceRepository(ApiClient.create(server.baseUrl) { token })
    }

    /** A published item of [seller]'s shop. */
    protected fun item(seller: StandInState.User, title: String, price: Double): Commerce.Item =
        synchronized(server.state) { server.state.addItem(server.state.becomeSeller(seller), mapOf("title" to title, "price" to price)) }

    /** [buyer] orders [qty] of [item], paid from a wallet credited for it; the order's uuid. */
    protected fun buy(buyer: StandInState.User, item: Commerce.Item, qty: Int = 1): String {
        synchronized(server.state) { server.state.creditWallet(buyer, (item.fields["price"] as Double) * qty) }
        // Orders list newest first: each one a moment after the one before.
        Thread.sleep(5)
        return runBlocking { commerceOf(buyer).placeOrder(item.uuid, qty).uuid!! }
    }

    protected fun order(uuid: String): Commerce.Order = synchronized(server.state) { server.state.commerce().order(uuid) }

    protected fun status(uuid: String): Any? = order(uuid).fields["status"]

    protected fun wallet(user: StandInState.User): Double = synchronized(server.state) { server.state.broadcastAccount(user.id).walletBalance }

    /** Starts the app on home, opens the Me tab, then runs [body]. */
    protected fun fromMeTab(body: () -> Unit) {
        ActivityScenario.launch(MainActivity::class.java).use {
            openMeTab()
            body()
        }
    }

    /** From the Me tab: My shop (its "Catalogue" row), then its top bar's [action] (Orders, Customers, Insights). */
    protected fun openShopAction(action: String) {
        openMeRow("Catalogue")
        tap(action)
    }

    /** Taps the node [matcher] finds (the [index]th) once it is there and enabled, without scrolling. */
    protected fun tap(matcher: SemanticsMatcher, index: Int = 0) {
        compose.waitUntil(10_000) { compose.onAllNodes(matcher and isEnabled()).fetchSemanticsNodes().size > index }
        compose.onAllNodes(matcher and isEnabled())[index].performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    protected fun tap(text: String, index: Int = 0) = tap(hasText(text) and hasClickAction() and !hasSetTextAction(), index)
}
