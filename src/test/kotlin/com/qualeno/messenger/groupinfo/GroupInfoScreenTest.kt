/*
 * Drives GroupInfoScreen in Compose against a StandInServer started for each test. setUp registers
 * four users, signs the container in as Alice and creates "Book club" with Bob and Carol through
 * the app's own ChatRepository, so the group exists on the server before any screen is shown. Each
 * test calls show() first, acts through the UI, then checks the outcome by reading server.state
 * directly (conv(), rolesOf) or by acting as another user through chatOf. Screen loads finish
 * asynchronously, so every step waits by polling with a ten-second limit.
 */
package com.qualeno.messenger.groupinfo

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.qualeno.messenger.AppContainer
import com.qualeno.messenger.UiDispatcherFlush
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.ApiClient
import com.qualeno.messenger.stubs.StandInServer
import com.qualeno.messenger.stubs.StandInState
import com.qualeno.messenger.stubs.rolesOf
import com.qualeno.messenger.ui.chat.GroupInfoScreen
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Group info and admin (GroupInfoScreen with the app's AppContainer, since MainActivity is
 * not in the build yet) against the stand-in backend: title, members and roles, invite link, join
 * requests, permissions and the last-admin refusal.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class GroupInfoScreenTest {
    /**
     * Int.MIN_VALUE makes this the outermost rule, so it starts before the compose rule and ends
     * after it.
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
    private lateinit var groupUuid: String

    @Before
    fun setUp() = runBlocking {
        server = StandInServer().start()
        val state = server.state
        // Each user takes an id from state.nextId() and is added to state.users; the phone numbers
        // are what createGroup and the screen's add field use to name members.
        alice = StandInState.User(state.nextId(), "alice@example.org", "+15550100", "Alice", null).also { state.users += it }
        bob = StandInState.User(state.nextId(), "bob@example.org", "+15550101", "Bob", null).also { state.users += it }
        carol = StandInState.User(state.nextId(), "carol@example.org", "+15550102", "Carol", null).also { state.users += it }
        dave = StandInState.User(state.nextId(), "dave@example.org", "+15550103", "Dave", null).also { state.users += it }
        container = AppContainer(ApplicationProvider.getApplicationContext())
        // The token and userId are stored before createGroup, so the group is created as Alice;
        // the tests then expect her to be its only admin.
        container.tokenStore.token = state.issueToken(alice)
        container.tokenStore.userId = alice.id
        groupUuid = container.chatRepository.createGroup("Book club", listOf(bob.phone!!, carol.phone!!)).uuid
    }

    /**
     * Runs after every test, pass or fail, so each test starts with its own server.
     */
    @After
    fun tearDown() = server.close()

    /**
     * The token is issued once and the lambda returns it on each request, so every call made
     * through this repository acts as user.
     */
    private fun chatOf(user: StandInState.User): ChatRepository {
        val token = server.state.issueToken(user)
        return ChatRepository(ApiClient.create(server.baseUrl) { token })
    }

    /**
     * single() throws if no conversation, or more than one, has the group's uuid.
     */
    private fun conv() = server.state.conversations.single { it.uuid == groupUuid }

    private fun show() {
        compose.setContent {
            GroupInfoScreen(repo = container.chatRepository, groupId = groupUuid, onBack = {}, onRecommendDeepLink = {})
        }
        // Three members means Alice, Bob and Carol have loaded, so the screen is ready for input.
        waitFor("Members (3)")
    }

    /**
     * waitUntil throws once 10_000 ms pass without any node showing text.
     */
    private fun waitFor(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))

    /**
     * index counts rows from 0 in screen order, with admins listed first.
     */
    private fun memberMenu(index: Int) =
        compose.onAllNodesWithContentDescription("Member actions")[index].performClick()

    @Test
    fun renameAddPromoteAndRemoveMembers() {
        show()
        field("Group name").performTextReplacement("Readers")
        compose.onNodeWithText("Save name").performClick()
        // The rename is checked on the server's title rather than on the screen.
        compose.waitUntil(10_000) { conv().title == "Readers" }

        // The members section's field takes input again once the rename's reload is done.
        compose.waitUntil(10_000) { compose.onAllNodes(hasSetTextAction() and hasText("Phones (comma separated)")).fetchSemanticsNodes().isNotEmpty() }
        field("Phones (comma separated)").performTextInput(dave.phone!!)
        compose.onNodeWithText("Add").performClick()
        waitFor("Members (4)")
        // Adding by phone must make Dave a member on the server as well as in the count.
        assertTrue(dave.id in conv().memberIds)

        // Rows: Alice (admin), then Bob, Carol, Dave.
        memberMenu(1)
        compose.onNodeWithText("Make admin").performClick()
        waitFor("Member promoted to admin")
        // Row 1 is Bob, so the server must now give him the admin role.
        assertEquals("admin", server.state.rolesOf(conv())[bob.id])

        // Rows: Alice, Bob (admins), then Carol, Dave.
        memberMenu(2)
        compose.onNodeWithText("Remove from group").performClick()
        waitFor("Remove Carol?")
        compose.onNodeWithText("Remove").performClick()
        waitFor("Members (3)")
        assertFalse(carol.id in conv().memberIds)
    }

    @Test
    fun inviteLinkJoinRequestsAndPermissions() {
        show()
        // performScrollTo brings settings below the member list into view before the tap.
        compose.onNodeWithText("Require approval").performScrollTo().performClick()
        compose.waitUntil(10_000) { conv().extra["membership_mode"] == "approval" }

        compose.onNodeWithText("Get link").performScrollTo().performClick()
        compose.waitUntil(10_000) { conv().extra["invite_url"] != null }
        // The link the server generated must also be shown on the screen.
        waitFor(conv().extra["invite_url"] as String)

        // Dave joins with the link's token; because approval mode is on, he stays pending and is
        // not yet a member.
        val joined = runBlocking { chatOf(dave).joinInvite(conv().extra["invite_token"] as String) }
        assertEquals("pending", joined.status)
        assertFalse(dave.id in conv().memberIds)

        // The mode change reloads the requests; Refresh is enabled once that load is done.
        waitFor("Refresh")
        compose.onNodeWithText("Refresh").performScrollTo().performClick()
        // A reload can replace the request's row between finding it and the tap: tapped again until a tap lands.
        compose.waitUntil(10_000) { runCatching { compose.onNodeWithText("Approve").performScrollTo().performClick() }.isSuccess }
        compose.waitUntil(10_000) { dave.id in conv().memberIds }
        waitFor("Members (4)")

        // The third "Only admins" choice is the one checked below as only_admins_can_add_members.
        compose.onAllNodesWithText("Only admins")[2].performScrollTo().performClick()
        compose.waitUntil(10_000) { conv().extra["only_admins_can_add_members"] == true }
        // Bob reads the group through his own repository, so the setting is seen by other members
        // too.
        val bobView = runBlocking { chatOf(bob).conversation(groupUuid) }
        assertEquals(true, bobView.onlyAdminsCanAddMembers)
    }

    @Test
    fun lastAdminCannotDismissThemselves() {
        show()
        // Alice's own row is first (admins first).
        memberMenu(0)
        compose.onNodeWithText("Dismiss admin").performClick()
        // Tapping is refused with this message, and Alice's role on the server stays admin.
        waitFor("Can’t dismiss the last admin. Promote someone else first.")
        assertEquals("admin", server.state.rolesOf(conv())[alice.id])
    }
}
