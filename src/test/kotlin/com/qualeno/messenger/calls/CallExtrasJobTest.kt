package com.qualeno.messenger.calls

import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * In a call Bob has accepted: the speaker route, a reaction, hold (the mic stays off
 * while holding, even when tapped), minimizing to the mini bar with its mute, and expanding back.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class CallExtrasJobTest : CallTestBase() {

    @Test
    fun routeReactionHoldMinimizeAndExpand() = openChatWithBob {
        val call = acceptedVoiceCall()

        // Speaker: the route button moves the call's audio to the loudspeaker.
        val audio = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        clickDescription("Speaker \u00b7 long-press Bluetooth")
        compose.waitUntil(10_000) {
            @Suppress("DEPRECATION")
            audio.isSpeakerphoneOn || audio.communicationDevice?.type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER
        }

        // A reaction shows over the call as well as in the row.
        compose.onNodeWithText("\uD83D\uDC4D").performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithText("\uD83D\uDC4D").fetchSemanticsNodes().size == 2 }

        // Minimized: the mini bar mutes and unmutes.
        clickDescription("Minimize")
        clickDescription("Mute")
        waitDescription("Unmute")
        clickDescription("Unmute")
        waitDescription("Mute")
        clickDescription("Expand call")
        waitDescription("Minimize")
        assertTrue(compose.onAllNodesWithContentDescription("Expand call").fetchSemanticsNodes().isEmpty())

        // Hold turns the mic off; tapping the mic while holding leaves it off.
        clickDescription("Hold")
        waitFor("On hold")
        clickDescription("Minimize")
        clickDescription("Unmute")
        compose.waitForIdle()
        assertTrue(compose.onAllNodesWithContentDescription("Mute").fetchSemanticsNodes().isEmpty())
        clickDescription("Expand call")
        clickDescription("Resume")
        waitGone("On hold")

        clickDescription("End")
        waitServer { call.status == "ended" }
        assertEquals("hangup", call.endReason)
    }
}
