package com.qualeno.messenger

import androidx.core.content.FileProvider
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.ApiClient
import com.qualeno.messenger.start.presentOnlineDevice
import com.qualeno.messenger.stubs.StandInServer
import com.qualeno.messenger.stubs.StandInState
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule

/**
 * What the job tests through the app's start share: the stand-in backend of the class and Alice
 * signed in on an online device, with the app's caches and outbox emptied (the database outlives a
 * test); the app itself is started by each test.
 */
abstract class SignedInTestBase {
    companion object {
        lateinit var server: StandInServer

        @BeforeClass @JvmStatic
        fun startBackend() {
            server = StandInServer().start()
        }

        @AfterClass @JvmStatic
        fun stopBackend() = server.close()
    }

    @get:Rule(order = Int.MIN_VALUE)
    val uiDispatcherFlush = UiDispatcherFlush()

    @OptIn(ExperimentalTestApi::class)
    @get:Rule
    val compose = createEmptyComposeRule(effectContext = StandardTestDispatcher())

    protected val app get() = ApplicationProvider.getApplicationContext<MessengerApp>()
    protected lateinit var alice: StandInState.User

    @Before
    fun signIn() = runBlocking {
        alice = user("Alice")
        presentOnlineDevice(app)
        val container = app.container
        check(container.connectivity.isOnlineNow())
        container.tokenStore.token = synchronized(server.state) { server.state.issueToken(alice) }
        container.tokenStore.userId = alice.id
        container.settingsPrefs.day1GuideDone = true
        container.roomStore.clearAll()
        container.diskCache.clearAll()
        container.messageOutbox.clearAllBlocking()
        // FileProvider keeps its roots in a static cache: drop an earlier test's data dir.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    protected fun user(name: String): StandInState.User {
        val state = server.state
        val id = state.nextId()
        return StandInState.User(id, "${name.lowercase()}$id@example.org", "+1555${1000 + id}", name, null)
            .also { synchronized(state) { state.users += it } }
    }

    protected fun chatOf(user: StandInState.User): ChatRepository {
        val token = synchronized(server.state) { server.state.issueToken(user) }
        return ChatRepository(ApiClient.create(server.baseUrl) { token })
    }

    /** Waits for the stand-in's state; the app's main looper runs meanwhile. */
    protected fun waitServer(ms: Long = 10_000, condition: () -> Boolean) = compose.waitUntil(ms) {
        compose.waitForIdle()
        synchronized(server.state) { condition() }
    }

    protected fun waitFor(text: String, substring: Boolean = false) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()
    }

    protected fun waitGone(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()
    }

    /** Types [text] into the field that [field] finds, as a user does: a tap first (for focus), then the keys. */
    protected fun type(field: SemanticsMatcher, text: String) {
        compose.onNode(field).performClick()
        compose.onNode(field).performTextInput(text)
        // The text reaches the field's state when the test clock moves.
        compose.waitUntil(10_000) { compose.onAllNodes(hasSetTextAction() and hasText(text)).fetchSemanticsNodes().isNotEmpty() }
    }

    /**
     * Opens the Me tab (the bottom bar's "Settings" item); a tap while home is still settling may be
     * undone by its start, so it is tapped again until the Me tab shows.
     */
    protected fun openMeTab() = compose.waitUntil(10_000) {
        val meShown = { compose.onAllNodesWithText("Deactivate account").fetchSemanticsNodes().isNotEmpty() }
        val barItem = hasText("Settings") and isSelectable() and isEnabled()
        if (!meShown() && compose.onAllNodes(barItem).fetchSemanticsNodes().isNotEmpty()) {
            compose.onAllNodes(barItem)[0].performClick()
            compose.waitForIdle()
        }
        meShown()
    }

    /** Opens the settings hub: the Me tab, then its "Settings" row. */
    protected fun openSettingsHub() {
        openMeTab()
        openMeRow("Settings")
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Account") and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
    }

    /** Taps the Me tab's row [title] (the rows lie below the fold: a semantics click, no scrolling). */
    protected fun openMeRow(title: String) {
        val row = hasText(title) and hasClickAction() and !isSelectable()
        compose.waitUntil(10_000) { compose.onAllNodes(row).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(row)[0].performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }
}
