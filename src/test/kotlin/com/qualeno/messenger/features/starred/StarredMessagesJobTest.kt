package com.qualeno.messenger.features.starred

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.qualeno.messenger.stubs.starredMessagesOf
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Through the app's start: Alice has starred two of Bob's messages; from the chat list's
 * menu she opens Starred messages, sees both, and unstars one with its star. Then the rule the
 * unstar rests on: a star the server no longer has is not dropped from the list, and says so.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StarredMessagesJobTest : FeaturesTestBase() {

    private fun starBobsMessages(vararg texts: String): List<String> = runBlocking {
        texts.map { text ->
            chatOf(bob).sendText(directUuid, text)
            val uuid = synchronized(server.state) { server.state.messages.last { it.body == text }.uuid }
            app.container.featuresRepository.star(uuid)
            uuid
        }
    }

    /** The star button of the row that shows [text]. */
    private fun starOf(text: String) = compose.onNode(hasClickAction() and hasParent(hasText(text)))

    @Test
    fun listsStarredMessagesAndUnstarsOne() {
        val (first, second) = starBobsMessages("Gate code 4711", "Dinner at eight")
        fromChatListMenu("Starred messages") {
            waitFor("Gate code 4711")
            compose.onNodeWithText("Dinner at eight").assertExists()
            compose.onNodeWithText("2").assertExists()

            starOf("Gate code 4711").performClick()
            waitServer { first !in server.state.starredMessagesOf(alice.id) }
            waitGone("Gate code 4711")
            compose.onNodeWithText("Dinner at eight").assertExists()
            assertEquals(setOf(second), synchronized(server.state) { server.state.starredMessagesOf(alice.id).keys.toSet() })
        }
    }

    @Test
    fun unstarOfAStarTheServerNoLongerHasKeepsTheRowWithRetry() {
        val (first) = starBobsMessages("Parcel at the door")
        fromChatListMenu("Starred messages") {
            waitFor("Parcel at the door")
            // Unstarred on another device meanwhile: the server answers 404.
            synchronized(server.state) { server.state.starredMessagesOf(alice.id).remove(first) }
            starOf("Parcel at the door").performClick()
            waitFor("Couldn't unstar. Please try again.")
            compose.onNodeWithText("Parcel at the door").assertExists()
            compose.onNodeWithText("Still starred — tap Retry").assertExists()
        }
    }
}
