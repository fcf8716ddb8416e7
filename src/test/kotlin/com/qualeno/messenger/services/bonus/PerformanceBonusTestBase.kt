package com.qualeno.messenger.services.bonus

import android.content.Intent
import android.net.Uri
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
import com.qualeno.messenger.stubs.PB_AGREEMENT_VERSION
import com.qualeno.messenger.stubs.PbSignature
import com.qualeno.messenger.stubs.PbUnit
import com.qualeno.messenger.stubs.PerformanceBonusArea
import com.qualeno.messenger.stubs.broadcastAccount
import com.qualeno.messenger.stubs.creditWallet
import com.qualeno.messenger.stubs.performanceBonus
import java.time.Instant
import java.time.temporal.ChronoUnit

/**
 * What the performance bonus tests share: Alice signed in; the app is started and the bonus opened
 * from the Me tab's "Perfumes Bonus" row (or the apps dashboard's Bonus tile).
 */
abstract class PerformanceBonusTestBase : SignedInTestBase() {
    protected val agreementTitle = "Performance Bonus Master Agreement"

    protected fun bonus(): PerformanceBonusArea = server.state.performanceBonus()

    protected fun <T> onServer(block: PerformanceBonusArea.() -> T): T = synchronized(server.state) { bonus().block() }

    protected fun walletBalance(): Double = synchronized(server.state) { server.state.broadcastAccount(alice.id).walletBalance }

    protected fun credit(amount: Double) = server.state.creditWallet(alice, amount)

    /** Alice's signature of the current agreement, as an earlier visit left it. */
    protected fun signedBefore() = onServer {
        signatures[alice.id] = PbSignature(server.state.uuid(), PB_AGREEMENT_VERSION, "Alice Smith", server.state.now())
    }

    /** A unit Alice bought earlier from the wallet, its period begun [daysAgo] days ago. */
    protected fun unitBefore(amount: Double, daysAgo: Long = 0): PbUnit = onServer {
        val start = Instant.now().minus(daysAgo, ChronoUnit.DAYS)
        PbUnit(server.state.uuid(), alice.id, amount, "wallet", "active", start, start.plus(365, ChronoUnit.DAYS)).also { units += it }
    }

    /** Starts the app, opens the Me tab and its bonus row, waits for the agreement, then runs [body]. */
    protected fun fromMeTab(body: () -> Unit) = ActivityScenario.launch(MainActivity::class.java).use {
        openMeTab()
        openMeRow("Perfumes Bonus")
        waitFor(agreementTitle)
        body()
    }

    /** Starts the app on the apps dashboard and taps its Bonus tile until the bonus shows, then runs [body]. */
    protected fun fromAppsDashboard(body: () -> Unit) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("qualeno://apps")).setClass(app, MainActivity::class.java)
        ActivityScenario.launch<MainActivity>(intent).use {
            compose.waitUntil(10_000) {
                val tile = hasText("Bonus") and !hasSetTextAction() and isEnabled()
                if (!shown(agreementTitle) && compose.onAllNodes(tile).fetchSemanticsNodes().isNotEmpty()) {
                    compose.onAllNodes(tile)[0].performClick()
                    compose.waitForIdle()
                }
                shown(agreementTitle)
            }
            body()
        }
    }

    protected fun shown(text: String, substring: Boolean = false) =
        compose.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()

    protected fun enabled(matcher: SemanticsMatcher) = compose.onAllNodes(matcher and isEnabled()).fetchSemanticsNodes().isNotEmpty()

    protected fun button(text: String) = hasText(text) and hasClickAction() and !hasSetTextAction()

    /** Taps the (first) node [matcher] finds once it is there and enabled (a semantics click: the page scrolls). */
    protected fun tap(matcher: SemanticsMatcher) {
        compose.waitUntil(10_000) { enabled(matcher) }
        compose.onAllNodes(matcher and isEnabled())[0].performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    protected fun tap(text: String) = tap(button(text))
}
