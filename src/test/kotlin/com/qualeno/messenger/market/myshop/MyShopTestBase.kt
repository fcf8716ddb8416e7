package com.qualeno.messenger.market.myshop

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
import com.qualeno.messenger.stubs.Commerce
import com.qualeno.messenger.stubs.StandInState
import com.qualeno.messenger.stubs.addItem
import com.qualeno.messenger.stubs.becomeSeller
import com.qualeno.messenger.stubs.commerce

/**
 * What the My shop tests share: Alice signed in; the app is started on home and walked from the Me tab
 * (its "Catalogue" row opens My shop).
 */
abstract class MyShopTestBase : SignedInTestBase() {

    /** Makes [user] a seller with the shop [name] (what a test seeds; the app's own way is tested too). */
    protected fun shop(user: StandInState.User, name: String): Commerce.Business =
        synchronized(server.state) { server.state.becomeSeller(user, name) }

    /** An item of [business]: published unless [draft]. */
    protected fun item(business: Commerce.Business, title: String, price: Double, draft: Boolean = false): Commerce.Item =
        synchronized(server.state) {
            server.state.addItem(
                business,
                mapOf("title" to title, "price" to price) + (if (draft) mapOf("status" to "draft", "is_active" to false) else emptyMap()),
            )
        }

    protected fun itemsOf(business: Commerce.Business): List<Commerce.Item> =
        synchronized(server.state) { server.state.commerce().items.filter { it.businessUuid == business.uuid } }

    protected fun businessOf(user: StandInState.User): Commerce.Business? =
        synchronized(server.state) { server.state.commerce().businessOf(user.id) }

    /** Starts the app on home, opens My shop from the Me tab, then runs [body]. */
    protected fun inMyShop(body: () -> Unit) {
        ActivityScenario.launch(MainActivity::class.java).use {
            openMeTab()
            openMeRow("Catalogue")
            body()
        }
    }

    /** For a shop (not a freelancer) the catalog tools sit under "Shop details". */
    protected fun openShopDetails() {
        tap("Shop details")
        waitFor("Add listing")
    }

    /** Taps the node [matcher] finds (the [index]th) once it is there and enabled, without scrolling. */
    protected fun tap(matcher: SemanticsMatcher, index: Int = 0) {
        compose.waitUntil(10_000) { compose.onAllNodes(matcher and isEnabled()).fetchSemanticsNodes().size > index }
        compose.onAllNodes(matcher and isEnabled())[index].performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    protected fun tap(text: String, index: Int = 0) = tap(hasText(text) and hasClickAction() and !hasSetTextAction(), index)

    protected fun field(label: String): SemanticsMatcher = hasSetTextAction() and hasText(label)
}
