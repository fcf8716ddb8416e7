package com.qualeno.messenger.calls

import android.Manifest
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.qualeno.messenger.MainActivity
import com.qualeno.messenger.SignedInTestBase
import com.qualeno.messenger.stubs.StandInCall
import com.qualeno.messenger.stubs.StandInState
import com.qualeno.messenger.stubs.acceptCall
import com.qualeno.messenger.stubs.calls
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.robolectric.Shadows.shadowOf

/**
 * What the call job tests share: Alice signed in (SignedInTestBase) with the microphone and camera
 * granted, Bob's direct chat with her, and the app started (MainActivity → home → chat list).
 */
abstract class CallTestBase : SignedInTestBase() {
    protected lateinit var bob: StandInState.User
    protected lateinit var directUuid: String
    protected lateinit var activity: MainActivity

    @Before
    fun withBobsChat() = runBlocking {
        bob = user("Bob")
        directUuid = chatOf(bob).startDirect(phone = alice.phone).uuid
        chatOf(bob).sendText(directUuid, "Hi Alice")
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        Unit
    }

    /** Starts the app on the chat list (Bob's chat listed), then runs [body]. */
    protected fun launchApp(body: () -> Unit) = ActivityScenario.launch(MainActivity::class.java).use { scenario ->
        scenario.onActivity { activity = it }
        waitFor("Bob")
        body()
    }

    /** Starts the app and opens the chat with Bob from the chat list. */
    protected fun openChatWithBob(body: () -> Unit) = launchApp {
        compose.onNodeWithText("Bob").performClick()
        waitDescription("Voice call")
        body()
    }

    /** From Bob's open chat: the call button of [kind] ("Voice call" / "Video call"). */
    protected fun startCallFromChat(kind: String) {
        compose.onNodeWithContentDescription(kind).performClick()
    }

    /** The calls on the stand-in, oldest first. */
    protected fun calls(): List<StandInCall> = synchronized(server.state) { server.state.calls() }

    protected fun waitDescription(description: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithContentDescription(description).fetchSemanticsNodes().isNotEmpty()
    }

    protected fun waitGoneDescription(description: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithContentDescription(description).fetchSemanticsNodes().isEmpty()
    }

    protected fun clickDescription(description: String) {
        waitDescription(description)
        compose.onNodeWithContentDescription(description).performClick()
    }

    /** An outgoing voice call to Bob that he has accepted on the stand-in; the screen follows it. */
    protected fun acceptedVoiceCall(): StandInCall {
        startCallFromChat("Voice call")
        waitServer { server.state.calls().any { it.callerId == alice.id && it.status == "ringing" } }
        val call = calls().last()
        synchronized(server.state) { server.state.acceptCall(call, bob) }
        waitFor("Connecting\u2026")
        return call
    }
}
