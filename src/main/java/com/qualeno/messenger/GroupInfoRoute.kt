/*
 * Sets up the group-info route: openGroupInfo builds its path from a group id, and GroupInfoRoute
 * reads that id back from the back-stack entry and passes it, with the chat repository, to
 * GroupInfoScreen.
 */
package com.qualeno.messenger

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.qualeno.messenger.ui.chat.GroupInfoScreen

/** Group info of the group `uuid` (GroupInfoRoute). */
internal const val ROUTE_GROUP_INFO = "group-info/{uuid}"

/** Opens the group info of [uuid] (ROUTE_GROUP_INFO). */
internal fun androidx.navigation.NavHostController.openGroupInfo(uuid: String) {
    // Uri.encode escapes reserved characters such as a slash, so the id stays a single path
    // segment.
    navigate("group-info/" + android.net.Uri.encode(uuid))
}

internal class GroupInfoRoute(
    private val container: com.qualeno.messenger.AppContainer,
    private val nav: androidx.navigation.NavHostController,
) {
    @Composable
    @Suppress("UNUSED_PARAMETER")
    operator fun invoke(contentScope: AnimatedContentScope, entry: NavBackStackEntry) {
        // A missing arguments bundle or uuid gives an empty id, not null.
        val gid = entry.arguments?.getString("uuid").orEmpty()
        GroupInfoScreen(
            repo = container.chatRepository,
            groupId = gid,
            onBack = { nav.popBackStack() },
            onRecommendDeepLink = {
                nav.navigate("home") {
                    launchSingleTop = true
                }
            },
        )
    }
}
