package com.qualeno.messenger.chatmedia

import androidx.compose.material3.Text
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.NavType
import androidx.navigation.navArgument
import androidx.compose.ui.platform.LocalContext
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonParser
import com.qualeno.messenger.AppContainer
import com.qualeno.messenger.MessengerNavChatMedia
import com.qualeno.messenger.ROUTE_CHAT_MEDIA
import com.qualeno.messenger.UiDispatcherFlush
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.ApiClient
import com.qualeno.messenger.openChatMedia
import com.qualeno.messenger.stubs.StandInServer
import com.qualeno.messenger.stubs.StandInState
import com.qualeno.messenger.ui.chat.ChatMediaGalleryScreen
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The chat media gallery (ChatMediaGalleryScreen with the app's AppContainer, since MainActivity
 * is not in the build yet) against the stand-in's media index and starred messages: the photo, document
 * and link tabs with their counts, the starred filter, "open in chat" through the gallery destination,
 * and a chat the user is not in.
 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class ChatMediaGalleryTest {
    // Effects run on the main looper, as in the app, so a navigation after a request happens on the main thread.
    @get:Rule(order = Int.MIN_VALUE)
    val uiDispatcherFlush = UiDispatcherFlush()

    /**
     * Effects run on Dispatchers.Main, which the flush rule above drives on the main looper.
     */
    @get:Rule
    val compose = createComposeRule(Dispatchers.Main)

    private lateinit var server: StandInServer
    private lateinit var container: AppContainer
    private lateinit var alice: StandInState.User
    private lateinit var bob: StandInState.User
    private lateinit var chatUuid: String
    private lateinit var photo1: String
    private lateinit var doc: String

    @Before
    fun setUp() = runBlocking {
        server = StandInServer().start()
        val state = server.state
        alice = StandInState.User(state.nextId(), "alice@example.org", "+15550100", "Alice", null).also { state.users += it }
        bob = StandInState.User(state.nextId(), "bob@example.org", "+15550101", "Bob", null).also { state.users += it }
        container = AppContainer(ApplicationProvider.getApplicationContext())
        container.tokenStore.token = state.issueToken(alice)
        container.tokenStore.userId = alice.id
        chatUuid = container.chatRepository.startDirect(phone = bob.phone).uuid
        container.chatRepository.sendText(chatUuid, "Menu is at https://example.org/menu.")
        container.chatRepository.sendText(chatUuid, "No link here")
        photo1 = media("image", "/storage/media/beach.jpg", null)
        media("image", "/storage/media/sunset.jpg", null)
        // 2621440 bytes is 2.5 × 1024 × 1024, which the docs tab shows as "2.5 MB".
        doc = media("document", "/storage/media/report.pdf", """{"file_name":"report.pdf","size":2621440}""")
    }

    @After
    fun tearDown() = server.close()

    /** A media message Bob's phone has sent (the stand-in stores the file URL and metadata as a send does). */
    private fun media(type: String, url: String, payload: String?): String {
        val state = server.state
        // The type is passed as given, the body is null and the time is the server's now, so these
        // items group under "Today".
        val m = StandInState.Message(state.nextId(), state.uuid(), chatUuid, bob.id, type, null, state.now())
        m.extra["media_url"] = url
        // The payload is parsed into a Gson JSON element, so it is stored as a JSON object rather
        // than a string.
        payload?.let { m.extra["payload"] = JsonParser.parseString(it) }
        // Synchronized on the state, since the server's request threads read the same message
        // list.
        synchronized(state) { state.messages += m }
        return m.uuid
    }

    private fun waitFor(text: String, present: Boolean = true) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() == present
    }

    @Test
    fun tabsCountsStarredFilterAndOpenInChat() {
        // Starred before the screen loads, so the starred filter keeps exactly this one photo.
        runBlocking { container.featuresRepository.star(photo1) }
        var openedMessage: String? = null
        compose.setContent {
            ChatMediaGalleryScreen(
                chat = container.chatRepository,
                conversationUuid = chatUuid,
                title = "Bob",
                onBack = {},
                onOpenMessage = { openedMessage = it },
                initialTab = "photos",
                features = container.featuresRepository,
            )
        }
        // Two images count on the photos tab, one document on docs, and only the message with a
        // URL counts on links.
        waitFor("Photos · 2")
        compose.onNodeWithText("Today").assertExists()
        compose.onNodeWithText("Docs · 1").assertExists()
        compose.onNodeWithText("Links · 1").assertExists()

        compose.onNodeWithText("Starred").performClick()
        waitFor("Photos · 1")

        // The second tap turns the starred filter off again before the switch to docs, so the
        // unstarred document is listed.
        compose.onNodeWithText("Starred").performClick()
        compose.onNodeWithText("Docs · 1").performClick()
        waitFor("report.pdf")
        // Exactly one node shows the size.
        compose.onAllNodesWithText("2.5 MB", substring = true).fetchSemanticsNodes().let { assertEquals(1, it.size) }
        // The Chat action hands the document message's uuid to onOpenMessage.
        compose.onNodeWithText("Chat").performClick()
        assertEquals(doc, openedMessage)

        compose.onNodeWithText("Links · 1").performClick()
        // The sentence's trailing period is not part of the link shown.
        waitFor("https://example.org/menu")

        // The only text field is the search box; a query that matches nothing shows "No matches".
        compose.onNode(hasSetTextAction()).performTextInput("nothing-like-this")
        waitFor("No matches")
    }

    @Test
    fun openInChatGoesThroughTheGalleryDestination() {
        // Assigned during composition and used only from runOnIdle, after the NavHost exists.
        lateinit var nav: NavHostController
        compose.setContent {
            nav = rememberNavController()
            val context = LocalContext.current
            NavHost(nav, startDestination = "home") {
                composable("home") { Text("home") }
                composable(
                    ROUTE_CHAT_MEDIA,
                    arguments = listOf(
                        navArgument("uuid") { type = NavType.StringType },
                        navArgument("title") { type = NavType.StringType; defaultValue = "" },
                        navArgument("tab") { type = NavType.StringType; defaultValue = "photos" },
                    ),
                ) { entry -> MessengerNavChatMedia(container, nav, context).invoke(this, entry) }
                // The chat route echoes its arguments as text, so the test can read which uuid,
                // title and type the gallery navigated with.
                composable("chat/{uuid}?title={title}&type={type}&kind={kind}") { entry ->
                    val a = entry.arguments!!
                    Text("chat ${a.getString("uuid")} ${a.getString("title")} ${a.getString("type")}")
                }
            }
        }
        // runOnIdle makes sure the graph is set up before the navigation call.
        compose.runOnIdle { nav.openChatMedia(chatUuid, "Bob & co", "docs") }
        waitFor("report.pdf")
        compose.onNodeWithText("Bob & co").assertExists()
        compose.onNodeWithText("Chat").performClick()
        // The chat route receives the title as given and "direct" as the conversation's type.
        waitFor("chat $chatUuid Bob & co direct")
        // A title with "%" and "+" shows as typed: navigation has already decoded it once.
        compose.runOnIdle { nav.openChatMedia(chatUuid, "100% C++", "docs") }
        // The title is shown exactly as passed, with its "%" and "+" unchanged.
        waitFor("100% C++")
    }

    @Test
    fun chatOfOthersShowsNoAccess() {
        val carol = StandInState.User(server.state.nextId(), "carol@example.org", "+15550102", "Carol", null)
            .also { server.state.users += it }
        // Bob's token starts a chat with Carol, so Alice, who the container is signed in as, is
        // not a member.
        val token = server.state.issueToken(bob)
        val otherChat = runBlocking {
            ChatRepository(ApiClient.create(server.baseUrl) { token }).startDirect(phone = carol.phone).uuid
        }
        compose.setContent {
            ChatMediaGalleryScreen(
                chat = container.chatRepository,
                conversationUuid = otherChat,
                title = "Carol",
                onBack = {},
                features = container.featuresRepository,
            )
        }
        // The server's refusal is shown with a Retry button instead of the gallery.
        waitFor("You are not a member of this conversation.")
        compose.onNodeWithText("Retry").assertExists()
    }
}
