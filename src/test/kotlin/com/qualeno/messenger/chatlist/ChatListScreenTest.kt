package com.qualeno.messenger.chatlist

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import com.qualeno.messenger.AppContainer
import com.qualeno.messenger.UiDispatcherFlush
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.ApiClient
import com.qualeno.messenger.stubs.StandInServer
import com.qualeno.messenger.stubs.StandInState
import com.qualeno.messenger.stubs.isMutedFor
import com.qualeno.messenger.stubs.pinnedBy
import com.qualeno.messenger.stubs.starredBy
import com.qualeno.messenger.ui.chat.ChatListScreen
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The Chats tab (ChatListScreen with the app's AppContainer, since MainActivity is not in the
 * build yet) against the stand-in backend: list, filters, search, opening a chat, the long-press
 * pin / archive / mute / star actions, a refused change, the offline banner and log out.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class ChatListScreenTest {
    // The screen's coroutines run on a queued test dispatcher, so they go on on the test (main)
    // thread as in the app, not on the OkHttp thread that answered.
    @get:Rule(order = Int.MIN_VALUE)
    val uiDispatcherFlush = UiDispatcherFlush()

    @OptIn(ExperimentalTestApi::class)
    @get:Rule
    val compose = createComposeRule(effectContext = StandardTestDispatcher())

    private lateinit var server: StandInServer
    private lateinit var container: AppContainer
    private lateinit var alice: StandInState.User
    private lateinit var bob: StandInState.User
    private lateinit var directUuid: String
    private lateinit var groupUuid: String
    /**
     * Set by onOpenChat to uuid, title, type and kind in that order; it stays null until a row is
     * opened.
     */
    private var opened: List<String?>? = null
    /**
     * Flipped only by the screen's onLogout callback, which the offline test waits on.
     */
    private var loggedOut = false

    @Before
    fun setUp() {
        server = StandInServer().start()
        val state = server.state
        alice = StandInState.User(state.nextId(), "alice@example.org", "+15550100", "Alice", null).also { state.users += it }
        bob = StandInState.User(state.nextId(), "bob@example.org", "+15550101", "Bob", null).also { state.users += it }
        container = AppContainer(ApplicationProvider.getApplicationContext())
        // A fresh install: no list cached by an earlier test.
        runBlocking { container.roomStore.clearAll() }
        container.diskCache.clearAll()
        container.tokenStore.token = state.issueToken(alice)
        container.tokenStore.userId = alice.id
        // Bob starts the direct chat and writes in it, so it is unread for Alice. Alice creates
        // the group and writes in it herself, so its preview reads "You: See you Friday".
        runBlocking {
            val chatB = chatOf(bob)
            directUuid = chatB.startDirect(phone = alice.phone).uuid
            chatB.sendText(directUuid, "Hi Alice")
            groupUuid = container.chatRepository.createGroup("Book club", listOf(bob.phone!!)).uuid
            container.chatRepository.sendText(groupUuid, "See you Friday")
        }
    }

    @After
    fun tearDown() = server.close()

    private fun chatOf(user: StandInState.User): ChatRepository {
        val token = server.state.issueToken(user)
        return ChatRepository(ApiClient.create(server.baseUrl) { token })
    }

    private fun show(isOnline: Boolean = true) {
        compose.setContent {
            ChatListScreen(
                chat = container.chatRepository,
                auth = container.authRepository,
                myUserId = alice.id,
                isOnline = isOnline,
                onOpenChat = { uuid, title, type, kind -> opened = listOf(uuid, title, type, kind) },
                onNewChat = {},
                onLogout = { loggedOut = true },
                onOpenAbout = {},
                onOpenStarred = {},
                onOpenSettings = {},
            )
        }
        // One row each once the server's list has replaced any cached one.
        compose.waitUntil(10_000) {
            compose.onAllNodesWithText("Bob").fetchSemanticsNodes().size == 1 &&
                compose.onAllNodesWithText("Book club").fetchSemanticsNodes().size == 1
        }
    }

    /**
     * With present = false it waits for the text to disappear, which is needed after a filter
     * change because the list updates asynchronously.
     */
    private fun waitFor(text: String, present: Boolean = true) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() == present
    }

    private fun waitForDescription(description: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithContentDescription(description).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * The long-press opens the row's action menu and the action is tapped at once, so that menu
     * must be on screen as soon as the press is done.
     */
    private fun rowAction(row: String, action: String) {
        compose.onNodeWithText(row).performTouchInput { longClick() }
        compose.onNodeWithText(action).performClick()
    }

    /**
     * single throws when the server holds no conversation with this uuid, or more than one.
     */
    private fun conv(uuid: String) = server.state.conversations.single { it.uuid == uuid }

    @Test
    fun listFiltersSearchAndOpenChat() {
        show()
        compose.onNodeWithText("Hi Alice").assertExists()
        compose.onNodeWithText("You: See you Friday").assertExists()

        // Groups hides the direct chat and keeps the group. Unread shows only the direct chat,
        // because the group's last message is Alice's own.
        compose.onNodeWithText("Groups").performClick()
        waitFor("Bob", present = false)
        compose.onNodeWithText("Book club").assertExists()
        compose.onNodeWithText("Unread").performClick()
        waitFor("Bob")
        compose.onNodeWithText("Book club").assertDoesNotExist()
        compose.onNodeWithText("All").performClick()

        // "book" finds "Book club", so the search ignores case. A query with no match shows the
        // empty text, and clearing the field brings both rows back.
        compose.onNodeWithText("Search chats").performTextInput("book")
        waitFor("Bob", present = false)
        compose.onNodeWithText("Book club").assertExists()
        compose.onNodeWithText("book").performTextReplacement("zzz")
        waitFor("No chats match \"zzz\".")
        compose.onNodeWithText("zzz").performTextReplacement("")
        waitFor("Bob")

        compose.onNodeWithText("Bob").performClick()
        // The kind slot is null for a direct chat opened from this list.
        assertEquals(listOf(directUuid, "Bob", "direct", null), opened)
    }

    @Test
    fun pinArchiveMuteAndStarFromTheList() {
        show()
        rowAction("Book club", "Pin")
        waitForDescription("Pinned")
        assertTrue(alice.id in server.state.pinnedBy(conv(groupUuid)))
        // The list is fetched again through the repository, so isPinned here is the server's
        // answer rather than the screen's, and the group is the first row with it set.
        val listed = runBlocking { container.chatRepository.conversations() }
        assertEquals(groupUuid, listed.first { it.isPinned == true }.uuid)

        rowAction("Bob", "Mute")
        waitForDescription("Muted")
        assertTrue(server.state.isMutedFor(conv(directUuid), alice.id))
        rowAction("Bob", "Star")
        waitForDescription("Starred")
        assertTrue(alice.id in server.state.starredBy(conv(directUuid)))

        // Archiving moves Bob's row out of the main list and into an "Archived (1)" entry. That
        // view lists only this chat, and unarchiving leaves it empty.
        rowAction("Bob", "Archive")
        waitFor("Bob", present = false)
        waitFor("Archived (1)")
        compose.onNodeWithText("Archived (1)").performClick()
        waitFor("Bob")
        compose.onNodeWithText("Book club").assertDoesNotExist()
        rowAction("Bob", "Unarchive")
        waitFor("Bob", present = false)
        waitFor("No archived chats.")
        compose.onNodeWithText("All").performClick()
        waitFor("Bob")
        assertTrue(runBlocking { container.chatRepository.conversations() }.any { it.uuid == directUuid })
    }

    @Test
    fun refusedChangeShowsServerMessageAndKeepsRow() {
        show()
        // Alice is removed from the group on the server after the list loaded.
        conv(groupUuid).memberIds.remove(alice.id)
        rowAction("Book club", "Pin")
        waitFor("You are not a member of this conversation.")
        compose.onNodeWithText("Book club").assertExists()
        assertFalse(alice.id in server.state.pinnedBy(conv(groupUuid)))
    }

    @Test
    fun offlineBannerAndLogOut() {
        // isOnline is a parameter, so false shows the banner even though the server is reachable
        // and the list still loads.
        show(isOnline = false)
        compose.onNodeWithText("You're offline — showing saved chats.").assertExists()
        compose.onNodeWithContentDescription("Menu").performClick()
        compose.onNodeWithText("Log out").performClick()
        compose.waitUntil(10_000) { loggedOut }
        // The token is checked only after onLogout has fired, so it must be cleared by the time
        // the callback runs.
        assertNull(container.tokenStore.token)
    }
}
