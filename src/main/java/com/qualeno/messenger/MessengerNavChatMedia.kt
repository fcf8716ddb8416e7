package com.qualeno.messenger

import android.content.Context
import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.qualeno.messenger.data.MediaUrlHelper
import com.qualeno.messenger.ui.util.LinkOpener
import com.qualeno.messenger.ui.chat.ChatMediaGalleryScreen
import kotlinx.coroutines.launch

/** The chat media gallery destination; args uuid (path), title and tab (query). */
internal const val ROUTE_CHAT_MEDIA = "chat-media/{uuid}?title={title}&tab={tab}"

class MessengerNavChatMedia(
    private val container: AppContainer,
    private val nav: NavHostController,
    private val context: Context,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val uuid = entry.arguments?.getString("uuid") ?: ""
        // The title arrives already decoded by navigation, and a missing title
        // becomes an empty name.
        val title = entry.arguments?.getString("title") ?: ""
        // Without a tab argument the gallery opens on "photos".
        val tab = entry.arguments?.getString("tab") ?: "photos"
        // Jobs launched in this scope are cancelled when this screen leaves composition.
        val cs = rememberCoroutineScope()
        val chatRepo = container.chatRepository
        val featuresRepo = container.featuresRepository
        val back = nav.chatMediaBack()
        val open = context.chatMediaOpen()
        // Runs in cs, so a pending open is dropped if the gallery leaves composition.
        val openMessage: (String) -> Unit = { messageUuid ->
            cs.launch { container.openMediaMessage(uuid, title, messageUuid, nav) }
        }
        ChatMediaGalleryScreen(
            chat = chatRepo,
            conversationUuid = uuid,
            title = title,
            onBack = back,
            onOpenImage = open,
            onOpenMessage = openMessage,
            initialTab = tab,
            features = featuresRepo,
        )
    }
}

/** Opens the media gallery of a chat on [tab] (photos, videos, audio, docs, links). */
internal fun NavHostController.openChatMedia(uuid: String, title: String, tab: String = "photos") {
    navigate("chat-media/${Uri.encode(uuid)}?title=${Uri.encode(title)}&tab=${Uri.encode(tab)}")
}

/** The gallery's back action: back to the chat it was opened from. */
internal fun NavHostController.chatMediaBack(): () -> Unit = { popBackStack() }

/** Opens a gallery photo (its media URL, made absolute) in a viewer outside the app's nav graph. */
internal fun Context.chatMediaOpen(): (String) -> Unit = { url ->
    LinkOpener.open(this, MediaUrlHelper.absolute(url) ?: url)
}

/**
 * "Open in chat" from the gallery: the conversation's type is asked of the server (a failure
 * leaves it "direct") and the chat opens through [openChat]. The chat route takes no message
 * argument, so [messageUuid] only names the message the user came from.
 */
internal suspend fun AppContainer.openMediaMessage(
    conversationUuid: String,
    title: String,
    messageUuid: String,
    nav: NavHostController,
) {
    val type = runCatching { chatRepository.conversation(conversationUuid)?.type }.getOrNull() ?: "direct"
    nav.openChat(conversationUuid, title, type)
}
