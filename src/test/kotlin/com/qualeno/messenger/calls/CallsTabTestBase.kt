package com.qualeno.messenger.calls

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.qualeno.messenger.MainActivity
import com.qualeno.messenger.SignedInTestBase
import com.qualeno.messenger.stubs.StandInState
import com.qualeno.messenger.stubs.acceptCall
import com.qualeno.messenger.stubs.endCall
import com.qualeno.messenger.stubs.startCall
import kotlinx.coroutines.runBlocking
import org.junit.Before

/**
 * What the calls-tab tests share: Alice signed in with Bob and Carol as contacts and two calls in the
 * stand-in's state — Bob called Alice and gave up (missed), then Alice called Carol, who answered —
 * and the app started (MainActivity → home) with the Calls tab opened from the Me tab.
 */
abstract class CallsTabTestBase : SignedInTestBase() {
    protected lateinit var bob: StandInState.User
    protected lateinit var carol: StandInState.User

    @Before
    fun withTwoCalls() = runBlocking {
        bob = user("Bob")
        carol = user("Carol")
        val withBob = chatOf(bob).startDirect(phone = alice.phone).uuid
        val withCarol = chatOf(carol).startDirect(phone = alice.phone).uuid
        val state = server.state
        val missed = state.startCall(bob, withBob, alice.id)
        state.endCall(missed, bob)
        val answered = state.startCall(alice, withCarol, carol.id)
        state.acceptCall(answered, carol)
        state.endCall(answered, alice)
        Unit
    }

    /** Starts the app, opens the Calls tab from the Me tab's "Calls" row, then runs [body]. */
    protected fun fromCallsTab(body: () -> Unit) = ActivityScenario.launch(MainActivity::class.java).use {
        // A tap while home is still settling may be undone by its start (CI's faster machine saw it):
        // tapped again until the tab shows.
        compose.waitUntil(10_000) {
            if (compose.onAllNodesWithText("Search calls").fetchSemanticsNodes().isEmpty()) {
                openMeTab()
                openMeRow("Calls")
            }
            compose.onAllNodesWithText("Search calls").fetchSemanticsNodes().isNotEmpty()
        }
        body()
    }

    /** Taps the node [matcher] finds once it is there and enabled. */
    protected fun tap(matcher: SemanticsMatcher) {
        compose.waitUntil(10_000) { compose.onAllNodes(matcher and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(matcher and isEnabled())[0].performClick()
    }

    protected fun tap(text: String) = tap(hasText(text) and !hasSetTextAction())

    /** The link dialog's Join button (the Join tab's chip comes first). */
    protected fun tapJoinButton() {
        val join = hasText("Join") and hasClickAction() and isEnabled()
        compose.waitUntil(10_000) { compose.onAllNodes(join).fetchSemanticsNodes().size == 2 }
        compose.onAllNodes(join)[1].performClick()
    }
}
