package com.qualeno.messenger.status

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.qualeno.messenger.MainActivity
import com.qualeno.messenger.SignedInTestBase
import com.qualeno.messenger.data.StatusRepository
import com.qualeno.messenger.data.api.ApiClient
import com.qualeno.messenger.stubs.StandInState
import com.qualeno.messenger.stubs.StandInStatus
import com.qualeno.messenger.stubs.statuses
import kotlinx.coroutines.runBlocking
import org.junit.Before

/**
 * What the status tests share: Alice signed in with Bob and Carol as contacts (a direct chat
 * each), and the app started (MainActivity → home on the chat list) with Status opened from the
 * chat list's menu.
 */
abstract class StatusTestBase : SignedInTestBase() {
    protected lateinit var bob: StandInState.User
    protected lateinit var carol: StandInState.User

    @Before
    fun withContacts() = runBlocking {
        bob = user("Bob")
        carol = user("Carol")
        chatOf(bob).startDirect(phone = alice.phone)
        chatOf(carol).startDirect(phone = alice.phone)
        Unit
    }

    /** The app's status repository, signed in as [user]. */
    protected fun statusesOf(user: StandInState.User): StatusRepository {
        val token = synchronized(server.state) { server.state.issueToken(user) }
        return StatusRepository(ApiClient.create(server.baseUrl) { token })
    }

    /** The stand-in's live status of [user] with [body]. */
    protected fun status(user: StandInState.User, body: String): StandInStatus? =
        synchronized(server.state) { server.state.statuses().lastOrNull { it.authorId == user.id && it.body == body } }

    /** Starts the app, opens Status from the chat list's menu, then runs [body]. */
    protected fun fromStatus(body: () -> Unit) = ActivityScenario.launch(MainActivity::class.java).use {
        waitFor("Bob")
        compose.onNodeWithContentDescription("Menu").performClick()
        waitFor("Status")
        compose.onNodeWithText("Status").performClick()
        waitFor("My status")
        body()
    }

    /** Taps the node [matcher] finds once it is there and enabled. */
    protected fun tap(matcher: SemanticsMatcher) {
        compose.waitUntil(10_000) { compose.onAllNodes(matcher and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(matcher and isEnabled())[0].performClick()
    }

    protected fun tap(text: String) = tap(hasText(text) and !hasSetTextAction())
}
