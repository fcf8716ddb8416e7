/*
 * Reads the chat destination's arguments from the back stack entry, wraps the container's
 * repositories in a ChatScreenDeps and the navigation callbacks in a ChatScreenActions, then shows
 * ChatScreen with both. The dependency bundle is remembered per container and the action bundle
 * per nav, uuid and title, so recompositions reuse the same objects. ROUTE_CHAT and
 * chatRouteArguments must agree on argument names, because invoke looks them up by those same
 * strings.
 */
package com.qualeno.messenger

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.navArgument
import com.qualeno.messenger.ui.chat.ChatScreen
import com.qualeno.messenger.ui.chat.ChatScreenActions
import com.qualeno.messenger.ui.chat.ChatScreenDeps
import com.qualeno.messenger.ui.chat.openAiAssistant

/** The conversation destination that [openChat] builds; args uuid (path), title, type and kind (query). */
internal const val ROUTE_CHAT = "chat/{uuid}?title={title}&type={type}&kind={kind}"

/** The query arguments of [ROUTE_CHAT]: title and type default to empty/"direct", kind to null. */
internal val chatRouteArguments = listOf(
    navArgument("uuid") { type = NavType.StringType },
    navArgument("title") { type = NavType.StringType; defaultValue = "" },
    navArgument("type") { type = NavType.StringType; defaultValue = "direct" },
    navArgument("kind") { type = NavType.StringType; nullable = true; defaultValue = null },
)

/** [ROUTE_CHAT]: the chat screen with the container's repositories, back to where it was opened. */
internal class ChatRoute(
    private val container: AppContainer,
    private val nav: NavHostController,
    private val onOpenServicesStaff: (String) -> Unit = {},
) {
    // Called from the NavHost's composable block for ROUTE_CHAT with that entry; the animation
    // scope is accepted but not used here.
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // uuid is a required path argument, so orEmpty only matters when the entry has no
        // arguments bundle at all, and then the screen gets an empty uuid.
        val uuid = entry.arguments?.getString("uuid").orEmpty()
        val title = entry.arguments?.getString("title").orEmpty()
        // The fallback repeats the navArgument default, so a missing bundle also yields "direct".
        val type = entry.arguments?.getString("type") ?: "direct"
        // kind is the one nullable argument and stays null when the link carries no kind.
        val kind = entry.arguments?.getString("kind")
        // Read here because onStartCall runs outside composition, where LocalContext cannot be
        // read, and openOutgoingCall needs a Context.
        val context = LocalContext.current
        // Keyed only on container, so tokenStore.userId is read once when the bundle is built and
        // kept for as long as the same container is passed.
        val deps = remember(container) {
            ChatScreenDeps(
                chat = container.chatRepository,
                myUserId = container.tokenStore.userId,
                realtime = container.realtimeHub,
                broadcast = container.broadcastRepository,
                features = container.featuresRepository,
                social = container.socialRepository,
                commerce = container.commerceRepository,
                ai = container.aiAssistantRepository,
            )
        }
        // The callbacks capture uuid and title, so they are rebuilt when either changes and always
        // act on the conversation currently shown.
        val actions = remember(nav, uuid, title) {
            ChatScreenActions(
                onBack = { nav.popBackStack() },
                onOpenGroupInfo = { nav.openGroupInfo(uuid) },
                onOpenMediaGallery = { nav.openChatMedia(uuid, title) },
                onOpenAiAssistant = { nav.openAiAssistant(uuid, title) },
                onOpenListing = NavListing(nav),
                onOpenStorefront = { bizUuid, shopTitle -> nav.openStorefront(bizUuid, shopTitle) },
                onOpenServicesStaff = onOpenServicesStaff,
                onStartCall = { mode, peerId, roomMode ->
                    openOutgoingCall(context, container, nav, uuid, title, mode, peerId, roomMode)
                },
            )
        }
        // type and kind pass through unchanged; only uuid and title are also used by the callbacks
        // above.
        ChatScreen(uuid = uuid, title = title, type = type, kind = kind, deps = deps, actions = actions)
    }
}
