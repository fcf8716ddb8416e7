package com.qualeno.messenger.market.hub

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import com.qualeno.messenger.MainActivity
import com.qualeno.messenger.SignedInTestBase
import com.qualeno.messenger.stubs.Commerce
import com.qualeno.messenger.stubs.StandInState
import com.qualeno.messenger.stubs.addItem
import com.qualeno.messenger.stubs.becomeSeller
import com.qualeno.messenger.stubs.commerce
import com.qualeno.messenger.stubs.onboarding
import org.junit.Before

/**
 * What the market hub tests share: Alice signed in, Bob and Carol selling, a category catalogue
 * (Home with its subcategory Lighting, and Sports); the app is started on the market hub (the
 * `qualeno://market` hub link).
 */
abstract class MarketHubTestBase : SignedInTestBase() {
    protected lateinit var bob: StandInState.User
    protected lateinit var carol: StandInState.User

    @Before
    fun withSellers() {
        bob = user("Bob")
        carol = user("Carol")
        synchronized(server.state) {
            val categories = server.state.onboarding.categories
            categories.clear()
            categories += mapOf("id" to 31, "slug" to "home", "name" to "Home", "parent_id" to null)
            categories += mapOf("id" to 32, "slug" to "lighting", "name" to "Lighting", "parent_id" to 31)
            categories += mapOf("id" to 33, "slug" to "sports", "name" to "Sports", "parent_id" to null)
        }
    }

    /** A published item of [seller]'s shop. */
    protected fun item(seller: StandInState.User, title: String, price: Double, vararg more: Pair<String, Any?>): Commerce.Item =
        synchronized(server.state) {
            server.state.addItem(server.state.becomeSeller(seller), mapOf("title" to title, "price" to price) + more)
        }

    protected fun cart(): List<Commerce.CartLine> = synchronized(server.state) { server.state.commerce().cartOf(alice.id).toList() }

    /** Starts the app on the market hub; once [firstTitle] shows, runs [body]. */
    protected fun fromMarket(firstTitle: String, body: () -> Unit) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("qualeno://market")).setClass(app, MainActivity::class.java)
        ActivityScenario.launch<MainActivity>(intent).use {
            waitFor(firstTitle)
            body()
        }
    }

    /** Opens the long-press menu of the listing card [title] and picks [entry]. */
    protected fun cardMenu(title: String, entry: String) {
        waitFor(title)
        compose.onAllNodesWithText(title)[0].performTouchInput { longClick() }
        tap(hasText(entry) and hasClickAction())
        waitGone(entry)
    }

    protected fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /** Taps the (first) node [matcher] finds once it is there and enabled. */
    protected fun tap(matcher: SemanticsMatcher) {
        compose.waitUntil(10_000) { compose.onAllNodes(matcher and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(matcher and isEnabled())[0].performClick()
        compose.waitForIdle()
    }

    protected fun tap(text: String) = tap(hasText(text) and !hasSetTextAction())

    /** The market's search field. */
    protected val searchField = hasSetTextAction()
}
