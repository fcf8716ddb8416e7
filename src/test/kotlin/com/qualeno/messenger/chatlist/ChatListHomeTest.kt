package com.qualeno.messenger.chatlist

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.qualeno.messenger.MainActivity
import com.qualeno.messenger.MessengerApp
import com.qualeno.messenger.UiDispatcherFlush
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.ApiClient
import com.qualeno.messenger.stubs.StandInServer
import com.qualeno.messenger.stubs.StandInState
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.AfterClass
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Through the app's start: a signed-in user opens the app (MainActivity → MessengerNav →
 * home) on the Chats tab, sees their conversations and logs out from its menu back to sign-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class ChatListHomeTest {
    companion object {
        private lateinit var server: StandInServer

        @BeforeClass @JvmStatic
        fun startBackend() {
            server = StandInServer().start()
        }

        @AfterClass @JvmStatic
        fun stopBackend() = server.close()
    }

    /**
     * The lowest order makes this rule the outermost, so it wraps the compose rule below.
     */
    @get:Rule(order = Int.MIN_VALUE)
    val uiDispatcherFlush = UiDispatcherFlush()

    @OptIn(ExperimentalTestApi::class)
    @get:Rule
    val compose = createEmptyComposeRule(effectContext = StandardTestDispatcher())

    @Test
    fun homeOpensOnChatListAndLogsOut() {
        val app = ApplicationProvider.getApplicationContext<MessengerApp>()
        val state = server.state
        val alice = StandInState.User(state.nextId(), "alice@example.org", "+15550100", "Alice", "pw-alice-1", verified = true)
            .also { state.users += it }
        val bob = StandInState.User(state.nextId(), "bob@example.org", "+15550101", "Bob", null).also { state.users += it }
        app.container.tokenStore.token = state.issueToken(alice)
        app.container.tokenStore.userId = alice.id
        // Set before launch so the app already reads it on its first start.
        app.container.settingsPrefs.day1GuideDone = true
        runBlocking {
            // A fresh install: no list cached by an earlier test.
            app.container.roomStore.clearAll()
            app.container.diskCache.clearAll()
            val bobToken = state.issueToken(bob)
            val chatB = ChatRepository(ApiClient.create(server.baseUrl) { bobToken })
            chatB.sendText(chatB.startDirect(phone = alice.phone).uuid, "Hi Alice")
            // The group is created as Alice through the app's own repository, so it is in her
            // list; the non-null assertion relies on Bob being created with a phone above.
            app.container.chatRepository.createGroup("Book club", listOf(bob.phone!!))
        }

        ActivityScenario.launch(MainActivity::class.java).use {
            // Waits for exactly one node per title, so a cached row shown beside a fresh one would
            // keep the wait going.
            compose.waitUntil(10_000) {
                compose.onAllNodesWithText("Bob").fetchSemanticsNodes().size == 1 &&
                    compose.onAllNodesWithText("Book club").fetchSemanticsNodes().size == 1
            }
            compose.onNodeWithText("Hi Alice").assertExists()
            compose.onNodeWithText("Chats").assertExists()

            compose.onNodeWithContentDescription("Menu").performClick()
            compose.onNodeWithText("Log out").performClick()
            // The token clears first and the list leaves the screen after it; the assert then
            // checks that the token has stayed null.
            compose.waitUntil(10_000) { app.container.tokenStore.token == null }
            compose.waitUntil(10_000) { compose.onAllNodesWithText("Bob").fetchSemanticsNodes().isEmpty() }
            assertNull(app.container.tokenStore.token)
        }
    }
}
