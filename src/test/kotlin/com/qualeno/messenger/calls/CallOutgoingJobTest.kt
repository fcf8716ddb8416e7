package com.qualeno.messenger.calls

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.qualeno.messenger.stubs.acceptCall
import com.qualeno.messenger.stubs.calls
import com.qualeno.messenger.stubs.rejectCall
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Through the app's start: from Bob's chat Alice places a call; it rings Bob on the
 * stand-in, the screen follows his answer or decline, and her hang-up ends the call there and
 * shows the end summary.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class CallOutgoingJobTest : CallTestBase() {

    @Test
    fun voiceCallRingsIsAnsweredAndHungUp() = openChatWithBob {
        startCallFromChat("Voice call")
        waitFor("Ringing\u2026")
        waitServer { server.state.calls().any { it.callerId == alice.id && it.status == "ringing" } }
        val call = calls().last()
        assertEquals(listOf(bob.id), call.calleeIds)
        assertEquals(directUuid, call.conversationUuid)
        assertEquals("audio", call.mediaMode)

        // Bob answers: the screen leaves ringing for the ongoing call.
        synchronized(server.state) { server.state.acceptCall(call, bob) }
        waitFor("Connecting\u2026")
        waitGone("Ringing\u2026")

        clickDescription("End")
        waitServer { call.status == "ended" }
        assertEquals("hangup", call.endReason)
        waitFor("Call ended")
        assertTrue(compose.onAllNodesWithText("How was the call?").fetchSemanticsNodes().isEmpty())

        // Close leaves the summary for the chat it was started from.
        compose.onNodeWithText("Close").performClick()
        waitDescription("Voice call")
    }

    @Test
    fun videoCallDeclinedByBobShowsDeclined() = openChatWithBob {
        startCallFromChat("Video call")
        waitServer { server.state.calls().any { it.callerId == alice.id && it.status == "ringing" } }
        val call = calls().last()
        assertEquals("video", call.mediaMode)
        waitFor("Ringing\u2026")

        synchronized(server.state) { server.state.rejectCall(call, bob) }
        waitFor("Declined")
        assertEquals("rejected", call.status)
    }

    @Test
    fun callEndedWhileRingingIsCancelledNotAnswered() = openChatWithBob {
        startCallFromChat("Voice call")
        waitServer { server.state.calls().any { it.callerId == alice.id && it.status == "ringing" } }
        val call = calls().last()
        waitFor("Ringing\u2026")
        // Before Bob answers, the screen offers only ending the call.
        clickDescription("End")
        // On the stand-in a call given up while it rings counts as missed, ended by the caller.
        waitServer { call.status == "missed" }
        assertEquals("cancelled", call.endReason)
        waitFor("Close")
        // Bob can no longer answer it.
        val refused = runCatching { synchronized(server.state) { server.state.acceptCall(call, bob) } }
        assertTrue(refused.isFailure)
    }
}
