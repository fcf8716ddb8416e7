package com.qualeno.messenger

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.qualeno.messenger.ui.chat.ChatMediaGalleryScreen
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.launch

class MessengerNavChatMedia(
    private val container: AppContainer,
    private val nav: NavHostController,
    private val context: Context,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val uuid = entry.arguments?.getString("uuid") ?: ""
        // The title arrives URL-encoded; decoding turns "+" into a space, and a missing title
        // becomes an empty name.
        val title = URLDecoder.decode(entry.arguments?.getString("title") ?: "", StandardCharsets.UTF_8.toString())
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
            chatRepo = chatRepo,
            chatUuid = uuid,
            chatName = title,
            onBack = back,
            onOpenMedia = open,
            onOpenMessage = openMessage,
            initialKind = tab,
            featuresRepo = featuresRepo,
        )
    }
}
