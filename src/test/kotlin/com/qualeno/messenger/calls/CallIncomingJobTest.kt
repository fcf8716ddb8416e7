package com.qualeno.messenger.calls

import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.qualeno.messenger.stubs.StandInCall
import com.qualeno.messenger.stubs.StandInState
import com.qualeno.messenger.stubs.endCall
import com.qualeno.messenger.stubs.realtime
import com.qualeno.messenger.stubs.startCall
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Through the app's start: Bob calls Alice on the stand-in; its realtime
 * messenger.call.incoming reaches the home shell, which opens the incoming call screen, where
 * Alice answers (accepted on the stand-in) or declines (rejected).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class CallIncomingJobTest : CallTestBase() {

    /**
     * Bob calls once Alice's app listens on her user channel: a look into his chat and back to the
     * list, as a user does, has her realtime socket connected by then.
     */
    private fun bobCalls(mediaMode: String = "audio"): StandInCall {
        compose.onNodeWithText("Bob").performClick()
        waitDescription("Voice call")
        compose.runOnUiThread { activity.onBackPressedDispatcher.onBackPressed() }
        waitGoneDescription("Voice call")
        waitServer(30_000) { server.state.realtime!!.subscriberCount(StandInState.userChannel(alice.id)) > 0 }
        return synchronized(server.state) { server.state.startCall(bob, directUuid, alice.id, mediaMode) }
    }

    @Test
    fun incomingCallAnsweredThenEndedByBob() = launchApp {
        val call = bobCalls()
        waitDescription("Answer")
        waitFor("Incoming voice call")

        clickDescription("Answer")
        waitServer { call.status == "accepted" }
        assertTrue(alice.id in call.joinedIds)
        waitFor("Connecting\u2026")
        assertTrue(compose.onAllNodesWithContentDescription("Answer").fetchSemanticsNodes().isEmpty())

        // Bob hangs up: Alice's screen shows the call ended.
        synchronized(server.state) { server.state.endCall(call, bob) }
        waitFor("Call ended")
    }

    @Test
    fun incomingVideoCallDeclined() = launchApp {
        val call = bobCalls("video")
        waitFor("Incoming video call")

        clickDescription("Decline")
        waitServer { call.status == "rejected" }
        assertEquals(listOf(alice.id), call.declinedIds)
        waitFor("Declined")
    }
}
