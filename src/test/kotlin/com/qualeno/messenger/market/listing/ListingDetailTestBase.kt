package com.qualeno.messenger.market.listing

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.performSemanticsAction
import com.qualeno.messenger.conversation.ConversationTestBase
import com.qualeno.messenger.stubs.Commerce
import com.qualeno.messenger.stubs.addItem
import com.qualeno.messenger.stubs.becomeSeller
import com.qualeno.messenger.stubs.commerce
import com.qualeno.messenger.stubs.shareListing

/**
 * What the listing tests share: Bob sells in his shop and has shared listings into his chat with
 * Alice (ConversationTestBase); the app is started and that chat opened, where a card's "View"
 * opens the listing (`listing/{uuid}`).
 */
abstract class ListingDetailTestBase : ConversationTestBase() {
    /** A published item of Bob's shop with [fields] (title, price ...), shared by Bob into his chat with Alice. */
    protected fun sharedItem(fields: Map<String, Any?>): Commerce.Item = synchronized(server.state) {
        val item = server.state.addItem(server.state.becomeSeller(bob), fields)
        server.state.shareListing(bob, directUuid, item)
        item
    }

    protected fun cart(): List<Commerce.CartLine> = synchronized(server.state) { server.state.commerce().cartOf(alice.id).toList() }

    protected fun orders(): List<Commerce.Order> = synchronized(server.state) { server.state.commerce().orders.filter { it.buyerId == alice.id } }

    /** Waits for the clickable [matcher] and clicks it (a semantics click: rows may lie below the fold). */
    protected fun tap(matcher: SemanticsMatcher, index: Int = 0) {
        compose.waitUntil(10_000) { compose.onAllNodes(matcher).fetchSemanticsNodes().size > index }
        compose.onAllNodes(matcher)[index].performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    protected fun button(text: String) = hasText(text) and hasClickAction() and isEnabled()

    /** Opens the listing of the [index]th shared card ("View") and waits for its stock line. */
    protected fun openCard(index: Int = 0, shows: String) {
        tap(button("View"), index)
        waitFor(shows, substring = true)
    }
}
