/*
 * Three Robolectric tests built on the base class's seeded history, where Bob's missed call and
 * Alice's answered call to Carol already exist. Each test may first add server state, then runs
 * its checks inside fromCallsTab, which launches MainActivity and opens the Calls tab. The checks
 * read the app's text nodes through compose waits and compare the server's call count before and
 * after a refused action.
 */
package com.qualeno.messenger.calls

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import com.qualeno.messenger.data.CallRepository
import com.qualeno.messenger.data.api.ApiClient
import com.qualeno.messenger.stubs.calls
import com.qualeno.messenger.stubs.rejectCall
import com.qualeno.messenger.stubs.startCall
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The rules the Calls tab rests on: the Missed filter, my own unanswered call is not missed, and a revoked
 * link that cannot be joined.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h891dp-xxhdpi")
class CallsTabRulesTest : CallsTabTestBase() {

    @Test
    fun missedFilterKeepsOnlyUnansweredCalls() = fromCallsTab {
        waitFor("Carol")
        // With the seeded history only Bob's call is missed, so the chip reads "Missed (1)"; the
        // filter has taken effect once Alice's outgoing row to Carol is gone.
        tap("Missed (1)")
        compose.waitUntil(10_000) {
            compose.onAllNodesWithText("Outgoing voice call", substring = true).fetchSemanticsNodes().isEmpty()
        }
        waitFor("Missed voice call", substring = true)
        tap("All")
        waitFor("Carol")
    }

    @Test
    fun myOwnDeclinedCallIsOutgoingNotMissed() {
        // Alice calls Bob, who declines before answering: her row stays outgoing, Bob's call the one missed.
        val state = server.state
        // This reuses the direct chat of Bob's seeded call, and it is set before fromCallsTab, so
        // the app's first load already holds three calls: two outgoing from Alice and Bob's missed
        // one.
        val withBob = state.calls().last { it.callerId == bob.id }.conversationUuid
        state.rejectCall(state.startCall(alice, withBob, bob.id), bob)
        fromCallsTab {
            compose.waitUntil(10_000) {
                compose.onAllNodesWithText("Outgoing voice call", substring = true).fetchSemanticsNodes().size == 2
            }
            waitFor("Missed (1)")
        }
    }

    @Test
    fun revokedLinkOfAnotherUserIsNotJoined() {
        // This builds a separate client that authenticates as Bob, so the link is created and
        // revoked by a user other than the signed-in Alice before the app starts.
        val bobCalls = CallRepository(ApiClient.create(server.baseUrl) { synchronized(server.state) { server.state.issueToken(bob) } })
        val token = runBlocking {
            val link = bobCalls.createCallLink(mediaMode = "video")!!
            bobCalls.revokeCallLink(link.token!!)
            link.token!!
        }
        fromCallsTab {
            val callsBefore = server.state.calls().size
            tap(hasContentDescription("Join by link"))
            tap("Join")
            waitFor("Link or code")
            type(hasSetTextAction() and hasText("Link or code"), token)
            tapJoinButton()
            waitFor("This call link was revoked.")
            assertEquals(callsBefore, server.state.calls().size)
        }
    }
}
