package com.qualeno.messenger.features.communities

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.qualeno.messenger.MainActivity
import com.qualeno.messenger.SignedInTestBase
import com.qualeno.messenger.data.FeaturesRepository
import com.qualeno.messenger.data.api.ApiClient
import com.qualeno.messenger.stubs.Communities
import com.qualeno.messenger.stubs.StandInState
import com.qualeno.messenger.stubs.communities
import kotlinx.coroutines.runBlocking
import org.junit.Before

/**
 * What the community tests share: Alice signed in with Bob as a contact, and the app started
 * (MainActivity → home on the chat list) with Communities opened from the chat list's menu.
 */
abstract class CommunitiesTestBase : SignedInTestBase() {
    protected lateinit var bob: StandInState.User
    protected lateinit var activity: MainActivity

    @Before
    fun withBob() = runBlocking {
        bob = user("Bob")
        chatOf(bob).startDirect(phone = alice.phone)
        Unit
    }

    protected fun featuresOf(user: StandInState.User): FeaturesRepository {
        val token = synchronized(server.state) { server.state.issueToken(user) }
        return FeaturesRepository(ApiClient.create(server.baseUrl) { token })
    }

    /** The stand-in's newest community named [name]. */
    protected fun community(name: String): Communities.Community? =
        synchronized(server.state) { server.state.communities().all.lastOrNull { it.name == name } }

    /** Starts the app, opens Communities from the chat list's menu, then runs [body]. */
    protected fun fromCommunities(body: () -> Unit) = ActivityScenario.launch(MainActivity::class.java).use { scenario ->
        scenario.onActivity { activity = it }
        waitFor("Bob")
        compose.onNodeWithContentDescription("Menu").performClick()
        waitFor("Communities")
        compose.onNodeWithText("Communities").performClick()
        waitFor("New community")
        body()
    }

    /** Taps the node [matcher] finds once it is there and enabled. */
    protected fun tap(matcher: SemanticsMatcher) {
        compose.waitUntil(10_000) { compose.onAllNodes(matcher and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(matcher).performClick()
    }

    protected fun tap(text: String) = tap(hasText(text) and !hasSetTextAction())

    /** Types [text] into the field labelled [label], as a user does: a tap first (for focus), then the keys. */
    protected fun type(label: String, text: String) {
        val field = hasSetTextAction() and hasText(label)
        // A field of the screen's list is scrolled into view first; a dialog's is there already.
        when {
            compose.onAllNodes(field).fetchSemanticsNodes().isEmpty() -> compose.onNode(hasScrollAction()).performScrollToNode(field)
            compose.onAllNodes(field and hasAnyAncestor(hasScrollAction())).fetchSemanticsNodes().isNotEmpty() ->
                compose.onNode(field).performScrollTo()
        }
        compose.onNode(field).performClick()
        compose.onNode(field).performTextInput(text)
        compose.waitUntil(10_000) { compose.onAllNodes(hasSetTextAction() and hasText(text)).fetchSemanticsNodes().isNotEmpty() }
    }
}
