package com.qualeno.messenger.chatmedia

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.qualeno.messenger.conversation.ConversationTestBase
import com.qualeno.messenger.stubs.AI_RATE_LIMIT_PER_HOUR
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Through the app's start (MainActivity → chat list → the chat with Bob): the top
 * bar's more menu → "Media & info" opens the chat's media gallery with the photos and the document
 * Bob sent (multipart sends to the stand-in); the more menu's "AI assistant" opens the assistant,
 * which answers a question from the chat's messages.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class ChatMediaJobTest : ConversationTestBase() {
    private fun waitForPart(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    private fun photo(name: String) = File(app.filesDir, name).also {
        ImageIO.write(BufferedImage(48, 32, BufferedImage.TYPE_INT_RGB), "png", it)
    }

    // Tall enough that the chat shows the first message above the photos without scrolling.
    @Test
    @Config(qualifiers = "w411dp-h2000dp-xxhdpi")
    fun mediaAndInfoShowsTheChatsPhotosAndDocuments() {
        runBlocking {
            val bobsChat = chatOf(bob)
            bobsChat.sendImage(directUuid, photo("beach.png"), "The beach")
            bobsChat.sendImage(directUuid, photo("sunset.png"), null)
            bobsChat.sendDocument(directUuid, File(app.filesDir, "report.pdf").apply { writeText("%PDF-1.4 report") })
        }
        val photos = synchronized(server.state) {
            server.state.messages.count { it.conversationUuid == directUuid && it.type == "image" }
        }
        openChatWithBob {
            // The top bar's "More" (the composer has a "More" too, further down the tree).
            compose.onAllNodesWithContentDescription("More").onFirst().performClick()
            waitFor("Media & info")
            compose.onNodeWithText("Media & info").performClick()
            waitFor("Photos · $photos")
            waitFor("Photos · newest first")
            compose.onNodeWithText("Docs · 1").performClick()
            waitFor("Documents")
            waitFor("report.pdf")
        }
    }

    @Test
    fun aiAssistantAnswersAQuestionAboutTheChat() {
        runBlocking { chatOf(bob).sendText(directUuid, "The train leaves at 9") }
        openChatWithBob {
            compose.onAllNodesWithContentDescription("More").onFirst().performClick()
            waitFor("AI assistant")
            compose.onNodeWithText("AI assistant").performClick()
            waitForPart("Ask about this chat")
            type(hasSetTextAction() and hasText("Ask the assistant"), "When does the train leave?")
            compose.onNodeWithText("Ask").performClick()
            waitForPart("• Bob: The train leaves at 9")
            // The stand-in counted the question against Alice's hourly limit.
            waitFor("${AI_RATE_LIMIT_PER_HOUR - 1} left this hour")
        }
    }
}
