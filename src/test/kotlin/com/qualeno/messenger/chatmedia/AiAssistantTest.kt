package com.qualeno.messenger.chatmedia

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.qualeno.messenger.AppContainer
import com.qualeno.messenger.UiDispatcherFlush
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.ApiClient
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.stubs.AI_RATE_LIMIT_PER_HOUR
import com.qualeno.messenger.stubs.StandInServer
import com.qualeno.messenger.stubs.StandInState
import com.qualeno.messenger.ui.chat.AiAssistantScreen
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
 * The chat's AI assistant (AiAssistantScreen with the app's AiAssistantRepository) against the
 * stand-in's assistant, which has no AI provider and answers in stub mode from the chat's own messages:
 * a summary, a question about the chat, the hourly limit, and a chat the user is not in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class AiAssistantTest {
    @get:Rule(order = Int.MIN_VALUE)
    val uiDispatcherFlush = UiDispatcherFlush()

    @get:Rule
    val compose = createComposeRule()

    private lateinit var server: StandInServer
    private lateinit var container: AppContainer
    private lateinit var alice: StandInState.User
    private lateinit var bob: StandInState.User
    private lateinit var chatUuid: String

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
        val token = state.issueToken(bob)
        val chatB = ChatRepository(ApiClient.create(server.baseUrl) { token })
        // One message from Alice and two from Bob give the counts the summary is checked against
        // below.
        container.chatRepository.sendText(chatUuid, "Shall we order pizza on Friday?")
        chatB.sendText(chatUuid, "Yes, pepperoni please")
        chatB.sendText(chatUuid, "And the train leaves at 9")
        Unit
    }

    @After
    fun tearDown() = server.close()

    private fun waitFor(text: String, substring: Boolean = false) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * onNode expects a single text field on screen and fails if it finds none or several.
     */
    private fun ask(question: String) {
        compose.onNode(hasSetTextAction()).performTextInput(question)
        compose.onNodeWithText("Ask").performClick()
    }

    @Test
    fun summaryAndQuestionAboutTheChat() {
        compose.setContent {
            AiAssistantScreen(ai = container.aiAssistantRepository, conversationUuid = chatUuid, title = "Bob", onBack = {})
        }
        waitFor("Ask about this chat", substring = true)
        ask("Summarize")
        // 3 messages are seeded: 2 from Bob and 1 from Alice.
        waitFor("3 message(s) from Bob (2), Alice (1).", substring = true)
        // The question stays on screen next to its answer.
        compose.onNodeWithText("Summarize").assertExists()

        ask("When does the train leave?")
        // The quoted line is the seeded message that mentions the train, picked out for the
        // question about it.
        waitFor("• Bob: And the train leaves at 9", substring = true)
        // Two questions have been asked, so the count left is the limit minus 2; for example, a
        // limit of 20 would show "18 left this hour".
        waitFor("${AI_RATE_LIMIT_PER_HOUR - 2} left this hour")
    }

    @Test
    fun hourlyLimitAndForeignChatAreRefused() = runBlocking {
        // Spends the whole hour's allowance directly through the repository, so the next call is
        // one past the limit and gets HTTP 429.
        repeat(AI_RATE_LIMIT_PER_HOUR) { container.aiAssistantRepository.chat("pizza", chatUuid) }
        val limited = runCatching { container.aiAssistantRepository.chat("pizza again", chatUuid) }.exceptionOrNull()
        assertEquals(429, ApiError.httpCode(limited))

        val carol = StandInState.User(server.state.nextId(), "carol@example.org", "+15550102", "Carol", null)
            .also { server.state.users += it }
        val token = server.state.issueToken(carol)
        // A separate repository on Carol's token; she belongs to no conversation.
        val carolAi = com.qualeno.messenger.data.AiAssistantRepository(ApiClient.create(server.baseUrl) { token })
        val refused = runCatching { carolAi.chat("Summarize", chatUuid) }.exceptionOrNull()
        assertEquals(403, ApiError.httpCode(refused))
        val blank = runCatching { carolAi.chat("   ") }.exceptionOrNull()
        assertEquals(422, ApiError.httpCode(blank))
        assertTrue(carolAi.status().stub == true)
    }

    @Test
    fun limitReachedShowsOnScreen() {
        // The limit is spent before the screen is shown, so the first question asked on screen is
        // refused with text containing "limit", and the question stays shown.
        runBlocking { repeat(AI_RATE_LIMIT_PER_HOUR) { container.aiAssistantRepository.chat("train", chatUuid) } }
        compose.setContent {
            AiAssistantScreen(ai = container.aiAssistantRepository, conversationUuid = chatUuid, title = "Bob", onBack = {})
        }
        waitFor("Ask about this chat", substring = true)
        ask("Summarize")
        waitFor("limit", substring = true)
        compose.onNodeWithText("Summarize").assertExists()
    }
}
