package com.qualeno.messenger.market.sellertools

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ActivityScenario
import com.qualeno.messenger.MainActivity
import com.qualeno.messenger.SignedInTestBase
import com.qualeno.messenger.stubs.Commerce
import com.qualeno.messenger.stubs.SellerTools
import com.qualeno.messenger.stubs.StandInState
import com.qualeno.messenger.stubs.addItem
import com.qualeno.messenger.stubs.becomeSeller
import com.qualeno.messenger.stubs.broadcastAccount
import com.qualeno.messenger.stubs.sellerTools
import org.junit.Before

/**
 * What the seller tools, affiliates and policy tests share: Alice signed in, Bob selling and Carol a
 * customer; the app is started on home and walked from the Me tab (My shop's "Catalogue" row,
 * "Affiliate links", "Broadcast policy").
 */
abstract class SellerToolsTestBase : SignedInTestBase() {
    protected lateinit var bob: StandInState.User
    protected lateinit var carol: StandInState.User

    @Before
    fun withOthers() {
        bob = user("Bob")
        carol = user("Carol")
    }

    /** A published item of [seller]'s shop. */
    protected fun item(seller: StandInState.User, title: String, price: Double, type: String = "product"): Commerce.Item =
        synchronized(server.state) { server.state.addItem(server.state.becomeSeller(seller), mapOf("title" to title, "price" to price, "type" to type)) }

    protected fun booking(uuid: String): SellerTools.Booking =
        synchronized(server.state) { server.state.sellerTools().bookings.first { it.uuid == uuid } }

    protected fun wallet(user: StandInState.User): Double = synchronized(server.state) { server.state.broadcastAccount(user.id).walletBalance }

    /** Starts the app on home, opens the Me tab, then runs [body]. */
    protected fun fromMeTab(body: () -> Unit) {
        ActivityScenario.launch(MainActivity::class.java).use {
            openMeTab()
            body()
        }
    }

    /** From the Me tab: My shop (its "Catalogue" row), once the seller's shop shows [shown]. */
    protected fun openMyShop(shown: String) {
        openMeRow("Catalogue")
        waitFor(shown)
    }

    /** Taps the node [matcher] finds (the [index]th) once it is there and enabled, without scrolling. */
    protected fun tap(matcher: SemanticsMatcher, index: Int = 0) {
        compose.waitUntil(10_000) { compose.onAllNodes(matcher and isEnabled()).fetchSemanticsNodes().size > index }
        compose.onAllNodes(matcher and isEnabled())[index].performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    protected fun tap(text: String, index: Int = 0) = tap(hasText(text) and hasClickAction() and !hasSetTextAction(), index)

    protected fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
}
