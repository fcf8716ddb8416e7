/*
 * Renders the home shell and turns each of its navigation callbacks into a move on the shared
 * NavHostController. Two MutableState slots carry pending hand-offs into the shell: a hub deep
 * link and a services staff UUID. Each slot is read during composition, and the shell's matching
 * "consumed" callback clears it. Most callbacks call a route helper or navigate to a fixed route
 * string. Sign-out and calls also go through the push registrar and the call helpers.
 */
package com.qualeno.messenger

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.qualeno.messenger.push.PushRegistrar
import com.qualeno.messenger.ui.home.HomeShell
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.CoroutineScope

/**
 * When pendingServicesStaff is null, the shell gets a null staff UUID and its consume callback
 * does nothing.
 */
class MessengerNavContent(
    private val container: AppContainer,
    private val pendingHubDeepLink: MutableState<String?>,
    private val nav: NavHostController,
    private val scope: CoroutineScope,
    private val context: Context,
    private val pendingServicesStaff: MutableState<String?>? = null,
) {
    /**
     * Both parameters are ignored. What is shown depends only on the constructor fields and on the
     * two state values read below, so a change to either value recomposes the shell.
     */
    @Composable
    operator fun invoke(@Suppress("UNUSED_PARAMETER") animated: AnimatedContentScope, @Suppress("UNUSED_PARAMETER") entry: NavBackStackEntry) {
        // The hub-deep-link clear action is wrapped in remember, so the same instance is kept
        // across recompositions, while the other lambdas are rebuilt each time. The storefront
        // title is URL-encoded so it stays one route segment: "Fresh & Co/Shop" becomes
        // "Fresh+%26+Co%2FShop". The status screen uses launchSingleTop, so repeated taps reuse
        // the top entry instead of stacking copies. Outgoing calls always pass mediaKind "p2p",
        // and the channel-thread title is dropped. Sign-out unregisters push first, then pops
        // destination 0 inclusively so back cannot return into the signed-in screens.
        HomeShell(
            container = container,
            hubDeepLink = pendingHubDeepLink.value,
            servicesStaffUuid = pendingServicesStaff?.value,
            onServicesStaffConsumed = { pendingServicesStaff?.value = null },
            onHubDeepLinkConsumed = remember { ClearHubDeepLinkAction(pendingHubDeepLink) },
            openPublicRooms = nav.routeToPublicRooms(),
            openSellerOrders = nav.routeToSellerOrders(),
            openCreateGroup = { nav.navigate("new/group") },
            openCommunities = { nav.navigate("communities") },
            openCommunityStorefront = { communityUuid, title ->
                val enc = URLEncoder.encode(title, StandardCharsets.UTF_8.toString())
                nav.navigate("storefront/$communityUuid/$enc")
            },
            onOpenListing = { uuid -> nav.navigate("listing/$uuid") },
            openStatusCompose = { nav.navigate("status") { launchSingleTop = true } },
            openAbout = { nav.navigate("about") },
            openContactsHub = { nav.navigate("contacts") },
            openLinkedDevices = nav.routeToLinkedDevices(),
            openProfile = nav.routeToEditProfile(),
            openSavedMessages = nav.routeToStarred(),
            openHelp = nav.routeToSettingsHelp(),
            joinMarketHub = nav.routeToJoinMarketHub(scope, container),
            openEditAbout = nav.routeToEditAbout(),
            openUsername = nav.routeToUsername(),
            openSettings = nav.routeToSettings(),
            openChatSettings = nav.routeToSettingsChats(),
            openSellerCustomers = nav.routeToSellerCustomers(),
            openBroadcastPolicy = nav.routeToBroadcastPolicy(),
            openBroadcasts = nav.routeToBroadcasts(),
            openNewChat = nav.routeToNewChat(),
            openGeminiPlans = nav.routeToGeminiPlans(),
            openCallSettings = nav.routeToSettingsCallsVideo(),
            openBroadcastPlans = nav.routeToBroadcastPlans(),
            openMarketPolicy = nav.routeToMarketPolicy(),
            openQrContact = nav.routeToQrContact(),
            openFriends = nav.routeToFriends(),
            openBuyerOrders = nav.routeToBuyerOrders(),
            openSellerInsights = nav.routeToSellerInsights(),
            openAffiliates = nav.routeToAffiliates(),
            openSecurityHistory = nav.routeToSecurityHistory(),
            openAffiliatesStarted = nav.routeToAffiliatesStarted(),
            openPerformanceBonus = nav.routeToPerformanceBonus(),
            openChatLists = { nav.navigate("chat-lists") },
            openLabels = { nav.navigate("settings-labels") },
            openAccountSettings = SettingsAccountNavigation(nav),
            onStartOutgoingCall = { conv, title, kind, peer ->
                openOutgoingCall(context, container, nav, conv, title, kind, peer, mediaKind = "p2p")
            },
            onOpenIncomingCall = { callUuid, title, mode ->
                openIncomingCall(nav, callUuid, title, mode)
            },
            onOpenChannel = { nav.navigate("channels") },
            onOpenChannelThread = { uuid, _ ->
                nav.navigate("channels/$uuid")
            },
            onOpenChat = { uuid, title, type, kind -> nav.openChat(uuid, title, type, kind) },
            openNotificationAndRingtoneSettings = { nav.navigate("settings-notifications") },
            openMediaLibrary = { nav.navigate("settings-media-library") },
            openBackupExportImportCard = { nav.navigate("settings-backup") },
            onSignOut = {
                PushRegistrar.unregister(container.api, container.tokenStore)
                nav.navigate("signin") { popUpTo(0) { inclusive = true } }
            },
        )
    }
}
