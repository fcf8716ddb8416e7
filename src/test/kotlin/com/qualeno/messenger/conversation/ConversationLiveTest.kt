package com.qualeno.messenger.conversation

import android.Manifest
import android.media.MediaRecorder
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import com.qualeno.messenger.stubs.StandInState
import com.qualeno.messenger.stubs.realtime
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaRecorder

/**
 * The chat's live state and voice notes through the app's start: while Alice has her chat with Bob
 * open, the app's realtime socket (GET realtime/config, broadcasting/auth, the conversation's
 * private channel) brings Bob's typing into her top bar; Bob's read mark turns her sent message's
 * tick to Read; holding the composer's mic records a voice note that reaches Bob as type voice.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi", shadows = [ConversationLiveTest.RecordingMic::class])
class ConversationLiveTest : ConversationTestBase() {
    /** Robolectric's MediaRecorder writes no file: this one puts a few bytes of "audio" where the app records to. */
    @Implements(MediaRecorder::class)
    class RecordingMic : ShadowMediaRecorder() {
        @Implementation
        override fun start() {
            super.start()
            File(outputPath).writeBytes(ByteArray(2048) { it.toByte() })
        }
    }

    /**
     * The app's database outlives a test in Robolectric's sandbox: a queued send of an earlier test
     * (another conversation, another user) would hold the outbox's flush while this test sends.
     */
    /** Waits until the open chat's socket is subscribed to the conversation's channel on the stand-in. */
    private fun waitLive() = waitServer {
        server.state.realtime!!.subscriberCount(StandInState.conversationChannel(directUuid)) > 0
    }

    private fun tickShown(description: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithContentDescription(description, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun bobTypingShowsInTopBar() = openChatWithBob {
        waitLive()
        runBlocking { chatOf(bob).typing(directUuid, true) }
        waitFor("typing…")
    }

    @Test
    fun bobReadingShowsReadTick() = openChatWithBob {
        type(hasSetTextAction(), "Are you there?")
        compose.onNodeWithContentDescription("Send").performClick()
        waitServer { sentByAlice().isNotEmpty() }
        tickShown("Sent")
        runBlocking { chatOf(bob).markRead(directUuid) }
        // The open chat takes no receipt events (ChatScreenEventCollector): in again from the chat
        // list, the row as the server lists it carries Bob's read time.
        activity.onBackPressed()
        waitFor("Search chats")
        compose.onNodeWithText("Bob").performClick()
        tickShown("Read")
    }

    /** Holds the composer's mic for [ms] (wall clock, which the recorder reads) and lets go. */
    private fun holdMic(ms: Long) {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        compose.onNodeWithContentDescription("Hold to record", useUnmergedTree = true).performTouchInput { down(center) }
        // While recording, the mic shows as Send voice note; the finger lifts there.
        tickShown("Send voice note")
        Thread.sleep(ms)
        compose.onNodeWithContentDescription("Send voice note", useUnmergedTree = true).performTouchInput { up() }
    }

    @Test
    fun heldMicSendsVoiceNote() = openChatWithBob {
        holdMic(700)
        waitServer { sentByAlice().isNotEmpty() }
        val m = sentByAlice().single()
        assertEquals("voice", m.type)
        assertTrue(m.extra["payload"].toString(), m.extra["payload"].toString().contains("\"duration_ms\":"))
    }

    @Test
    fun tooShortHoldSendsNothing() = openChatWithBob {
        // The app keeps notes of half a second or more.
        holdMic(0)
        waitFor("Hold a bit longer to record")
        assertTrue(sentByAlice().isEmpty())
    }
}
