package com.qualeno.messenger.market.rfq

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ActivityScenario
import com.qualeno.messenger.MainActivity
import com.qualeno.messenger.SignedInTestBase
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.ApiClient
import com.qualeno.messenger.stubs.Rfqs
import com.qualeno.messenger.stubs.StandInState
import com.qualeno.messenger.stubs.becomeSeller
import com.qualeno.messenger.stubs.rfqs
import org.junit.Before

/**
 * What the RFQ tests share: Alice signed in, Bob and Carol selling; the app is started on the market
 * hub in mode "rfq" (the `qualeno://rfq` hub link), which shows the requests for quotes.
 */
abstract class RfqTestBase : SignedInTestBase() {
    protected lateinit var bob: StandInState.User
    protected lateinit var carol: StandInState.User

    @Before
    fun withSellers() {
        bob = user("Bob")
        carol = user("Carol")
        synchronized(server.state) {
            server.state.becomeSeller(bob)
            server.state.becomeSeller(carol)
        }
    }

    /** The commerce API as [user]'s own app calls it (what others do meanwhile). */
    protected fun commerceOf(user: StandInState.User): CommerceRepository {
        val token = synchronized(server.state) { server.state.issueToken(user) }
        return CommerceRepository(ApiClient.create(server.baseUrl) { token })
    }

    protected fun rfq(title: String): Rfqs.Rfq? = synchronized(server.state) { server.state.rfqs().all.lastOrNull { it.fields["title"] == title } }

    protected fun quoteOf(rfq: Rfqs.Rfq, seller: StandInState.User): Rfqs.Quote? =
        synchronized(server.state) { server.state.rfqs().quotes.lastOrNull { it.rfqUuid == rfq.uuid && it.sellerId == seller.id } }

    /** Starts the app on the RFQ hub, then runs [body]. */
    protected fun fromRfqs(body: () -> Unit) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("qualeno://rfq")).setClass(app, MainActivity::class.java)
        ActivityScenario.launch<MainActivity>(intent).use {
            compose.waitUntil(10_000) { compose.onAllNodes(hasText("My quotes") and isSelectable()).fetchSemanticsNodes().isNotEmpty() }
            body()
        }
    }

    /** Taps the [index]th node [matcher] finds once it is there and enabled. */
    protected fun tap(matcher: SemanticsMatcher, index: Int = 0) {
        compose.waitUntil(10_000) { compose.onAllNodes(matcher and isEnabled()).fetchSemanticsNodes().size > index }
        compose.onAllNodes(matcher and isEnabled())[index].performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    protected fun tap(text: String, index: Int = 0) = tap(hasText(text) and !hasSetTextAction(), index)

    /** Taps the last node [text] names (a sheet's button lies above the screen's). */
    protected fun tapLast(text: String) {
        val matcher = hasText(text) and !hasSetTextAction() and isEnabled()
        compose.waitUntil(10_000) { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
        val nodes = compose.onAllNodes(matcher)
        nodes[nodes.fetchSemanticsNodes().size - 1].performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    protected fun shown(text: String, substring: Boolean = false) =
        compose.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()
}
