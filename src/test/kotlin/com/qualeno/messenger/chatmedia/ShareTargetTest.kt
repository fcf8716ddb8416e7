/*
 * Drives ShareTargetScreen directly, without MainActivity, using a real AppContainer against a
 * StandInServer. setUp starts the server, adds Alice and Bob, signs the container in as Alice, and
 * creates a direct chat with Bob and a "Book club" group, so the picker lists two chats. Each test
 * parses a send intent with ShareIntentParser, shows the screen and taps a chat. It then checks
 * both the onShared callback and the messages the server state holds. The token store must be
 * filled before any repository call runs, and tearDown closes the server after each test.
 */
package com.qualeno.messenger.chatmedia

import android.content.Intent
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.qualeno.messenger.AppContainer
import com.qualeno.messenger.UiDispatcherFlush
import com.qualeno.messenger.data.ShareIntentParser
import com.qualeno.messenger.stubs.StandInServer
import com.qualeno.messenger.stubs.StandInState
import com.qualeno.messenger.ui.chat.ShareTargetScreen
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A text shared into the app (ACTION_SEND → ShareIntentParser → PendingShare → ShareTargetScreen,
 * with the app's AppContainer) lands in the chat picked from the list; a chat the user has left meanwhile
 * refuses it, and a share with nothing in it is no share.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class ShareTargetTest {
    /**
     * Int.MIN_VALUE makes this the outermost rule, so it wraps the compose rule below and the test
     * itself.
     */
    @get:Rule(order = Int.MIN_VALUE)
    val uiDispatcherFlush = UiDispatcherFlush()

    @get:Rule
    val compose = createComposeRule()

    private lateinit var server: StandInServer
    private lateinit var container: AppContainer
    private lateinit var alice: StandInState.User
    private lateinit var bob: StandInState.User
    private lateinit var directUuid: String
    private lateinit var groupUuid: String

    @Before
    fun setUp() = runBlocking {
        server = StandInServer().start()
        val state = server.state
        alice = StandInState.User(state.nextId(), "alice@example.org", "+15550100", "Alice", null).also { state.users += it }
        bob = StandInState.User(state.nextId(), "bob@example.org", "+15550101", "Bob", null).also { state.users += it }
        container = AppContainer(ApplicationProvider.getApplicationContext())
        // The repository calls below act as Alice only because of these two writes: a token the
        // server issued for her and her user id.
        container.tokenStore.token = state.issueToken(alice)
        container.tokenStore.userId = alice.id
        directUuid = container.chatRepository.startDirect(phone = bob.phone).uuid
        // bob.phone is nullable in User; the !! holds because Bob was built with a phone just
        // above.
        groupUuid = container.chatRepository.createGroup("Book club", listOf(bob.phone!!)).uuid
    }

    @After
    fun tearDown() = server.close()

    private fun waitFor(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * A plain-text ACTION_SEND carrying only EXTRA_TEXT, the shape both tests hand to
     * ShareIntentParser.
     */
    private fun sendIntent(text: String) = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)

    @Test
    fun sharedTextGoesToThePickedChat() {
        // The surrounding spaces show the parser trims: the screen and the server both get "Look
        // at this recipe" without them.
        val share = ShareIntentParser.parse(sendIntent("  Look at this recipe  "))
        assertNotNull(share)
        var shared: List<String>? = null
        compose.setContent {
            ShareTargetScreen(
                chat = container.chatRepository,
                share = share!!,
                onBack = {},
                onShared = { uuid, title, type -> shared = listOf(uuid, title, type) },
            )
        }
        // Seeing the group's name means the chat list has loaded, so Bob's row can be tapped too.
        waitFor("Book club")
        compose.onNodeWithText("Look at this recipe").assertExists()
        compose.onNodeWithText("Bob").performClick()
        compose.waitUntil(10_000) { shared != null }
        // onShared hands back uuid, title and type; for the direct chat these are Bob's uuid, his
        // name and "direct".
        assertEquals(listOf(directUuid, "Bob", "direct"), shared)
        // single() also proves that exactly one message went out.
        val sent = server.state.messages.single()
        assertEquals(directUuid, sent.conversationUuid)
        assertEquals("Look at this recipe", sent.body)
        assertEquals(alice.id, sent.senderId)
    }

    @Test
    fun chatLeftMeanwhileRefusesTheShare() {
        val share = ShareIntentParser.parse(sendIntent("For the club"))!!
        var shared = false
        compose.setContent {
            ShareTargetScreen(chat = container.chatRepository, share = share, onBack = {}, onShared = { _, _, _ -> shared = true })
        }
        waitFor("Book club")
        // Alice leaves the group on the server, under the state's lock, after the list already
        // shows it, so the screen still offers a chat the server now refuses.
        synchronized(server.state) { server.state.conversations.single { it.uuid == groupUuid }.memberIds.remove(alice.id) }
        compose.onNodeWithText("Book club").performClick()
        // The server's refusal is shown on screen, onShared is not called and no message is
        // stored.
        waitFor("You are not a member of this conversation.")
        assertEquals(false, shared)
        assertEquals(0, server.state.messages.size)
        // A text of only spaces trims to nothing, so parse returns null instead of an empty share.
        assertNull(ShareIntentParser.parse(sendIntent("   ")))
    }
}
