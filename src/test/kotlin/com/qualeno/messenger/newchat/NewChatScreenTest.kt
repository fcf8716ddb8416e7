package com.qualeno.messenger.newchat

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.qualeno.messenger.AppContainer
import com.qualeno.messenger.UiDispatcherFlush
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.ApiClient
import com.qualeno.messenger.stubs.StandInServer
import com.qualeno.messenger.stubs.StandInState
import com.qualeno.messenger.stubs.addFriendship
import com.qualeno.messenger.ui.chat.NewChatScreen
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * New chat, new contact and new group (NewChatScreen with the app's AppContainer, since
 * MainActivity is not in the build yet) against the stand-in backend.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class NewChatScreenTest {
    /**
     * The lowest rule order makes this rule the outermost, so it wraps the compose rule's whole
     * lifetime.
     */
    @get:Rule(order = Int.MIN_VALUE)
    val uiDispatcherFlush = UiDispatcherFlush()

    @get:Rule
    val compose = createComposeRule()

    private lateinit var server: StandInServer
    private lateinit var container: AppContainer
    private lateinit var alice: StandInState.User
    private lateinit var bob: StandInState.User
    private lateinit var carol: StandInState.User
    private lateinit var dave: StandInState.User
    /**
     * Stays null until the screen calls onOpened, and tests poll it to know navigation was
     * requested.
     */
    private var opened: List<String>? = null

    @Before
    fun setUp() {
        server = StandInServer().start()
        val state = server.state
        // Users are added straight to the state with ids from nextId, before any app code has
        // touched the server.
        alice = StandInState.User(state.nextId(), "alice@example.org", "+15550100", "Alice", null).also { state.users += it }
        bob = StandInState.User(state.nextId(), "bob@example.org", "+15550101", "Bob", null).also { state.users += it }
        carol = StandInState.User(state.nextId(), "carol@example.org", "+15550102", "Carol", null).also { state.users += it }
        // Only Dave gets a username, which lets the new-contact test find him by username while he
        // is not a friend.
        dave = StandInState.User(state.nextId(), "dave@example.org", "+15550103", "Dave", null, username = "dave")
            .also { state.users += it }
        state.addFriendship(alice, bob)
        state.addFriendship(carol, alice)
        // The container's repositories take their credentials from the token store, so setting the
        // token and user id makes every request act as Alice.
        container = AppContainer(ApplicationProvider.getApplicationContext())
        container.tokenStore.token = state.issueToken(alice)
        container.tokenStore.userId = alice.id
    }

    /**
     * Each test starts its own server, and closing it here keeps one test's state and port from
     * reaching the next.
     */
    @After
    fun tearDown() = server.close()

    /**
     * Builds a repository with its own token for the given user, so that user can act on the
     * server apart from the container's Alice.
     */
    private fun chatOf(user: StandInState.User): ChatRepository {
        val token = server.state.issueToken(user)
        return ChatRepository(ApiClient.create(server.baseUrl) { token })
    }

    /**
     * startWithGroup opens the screen in group mode; the other callbacks are no-ops because these
     * tests only follow onOpened.
     */
    private fun show(startWithGroup: Boolean = false) {
        compose.setContent {
            NewChatScreen(
                chat = container.chatRepository,
                social = container.socialRepository,
                onBack = {},
                onOpened = { uuid, title, kind -> opened = listOf(uuid, title, kind) },
                onCommunities = {},
                onShowInviteQr = {},
                startWithGroup = startWithGroup,
            )
        }
    }

    private fun waitFor(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * A text field is matched by its visible text, which is its label while empty and its content
     * once typed. Later lookups therefore use the typed value, such as "nobody" or "+19999".
     */
    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))

    @Test
    fun pickFriendOpensDirectChat() {
        show()
        waitFor("Bob")
        waitFor("Carol")
        // Bob and Carol are the only friends, so the count is two and Dave is left out.
        compose.onNodeWithText("2 contacts").assertExists()
        compose.onNodeWithText("Carol").performClick()
        compose.waitUntil(10_000) { opened != null }
        // single asserts the tap created exactly one conversation, a direct one between Alice and
        // Carol.
        val conv = server.state.conversations.single()
        assertEquals(listOf(conv.uuid, "Carol", "direct"), opened)
        assertEquals(setOf(alice.id, carol.id), conv.memberIds.toSet())
    }

    @Test
    fun newContactByUsernameAfterMistakes() {
        show()
        waitFor("New contact")
        compose.onNodeWithText("New contact").performClick()
        waitFor("Start chat")
        compose.onNodeWithText("Start chat").performClick()
        // Pressing Start chat with both fields empty must produce this validation message first.
        waitFor("Enter a phone number or a username.")
        field("Username").performTextInput("nobody")
        compose.onNodeWithText("Start chat").performClick()
        waitFor("No user found with those details.")
        // The username field is found by the text typed into it, because its label is no longer
        // shown.
        field("nobody").performTextReplacement("dave")
        compose.onNodeWithText("Start chat").performClick()
        compose.waitUntil(10_000) { opened != null }
        val conv = server.state.conversations.single()
        assertEquals(listOf(conv.uuid, "Dave", "direct"), opened)
        assertEquals(setOf(alice.id, dave.id), conv.memberIds.toSet())
    }

    @Test
    fun newGroupWithFriendsAndInviteLink() {
        show(startWithGroup = true)
        waitFor("Bob")
        field("Group name").performTextInput("Trip")
        field("Phones (comma separated)").performTextInput("+19999")
        compose.onNodeWithText("Create group").performClick()
        waitFor("No user found for +19999.")
        // An unknown phone makes the whole creation fail, so no group exists yet.
        assertTrue(server.state.conversations.isEmpty())

        field("+19999").performTextReplacement(dave.phone!!)
        // The first two toggles are Bob's and Carol's checkboxes; with Dave's phone typed in, the
        // group gets four members including Alice.
        compose.onAllNodes(isToggleable())[0].performClick()
        compose.onAllNodes(isToggleable())[1].performClick()
        compose.onNodeWithText("Create group").performClick()
        waitFor("Group created")
        val conv = server.state.conversations.single()
        assertEquals(setOf(alice.id, bob.id, carol.id, dave.id), conv.memberIds.toSet())
        // The invite URL the server stored in the conversation's extras must be shown on screen.
        compose.onNodeWithText(conv.extra["invite_url"] as String).assertExists()
        compose.onNodeWithText("Open group").performClick()
        assertEquals(listOf(conv.uuid, "Trip", "group"), opened)
    }

    @Test
    fun joinGroupByInviteLink() {
        val bobChat = chatOf(bob)
        // Bob's group has no other members, so it is the only conversation and Alice is not in it
        // until she joins.
        val group = runBlocking { bobChat.createGroup("Hikers", emptyList()) }
        val link = runBlocking { bobChat.inviteLink(group.uuid) }.inviteUrl!!
        show(startWithGroup = true)
        waitFor("Join group")
        // The third text field is the invite input, and input that is only spaces must be rejected
        // as not a link or token.
        compose.onAllNodes(hasSetTextAction())[2].performTextInput("   ")
        compose.onNodeWithText("Join group").performClick()
        waitFor("Paste a valid invite link or token.")
        compose.onAllNodes(hasSetTextAction())[2].performTextReplacement(link)
        compose.onNodeWithText("Join group").performClick()
        compose.waitUntil(10_000) { opened != null }
        assertEquals(listOf(group.uuid, "Hikers", "group"), opened)
        // Joining adds Alice to the one existing conversation instead of creating a new one.
        assertTrue(alice.id in server.state.conversations.single().memberIds)
    }
}
