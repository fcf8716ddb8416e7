package com.qualeno.messenger

import android.net.Uri
import androidx.navigation.NavHostController
import androidx.navigation.NavOptionsBuilder
import kotlinx.coroutines.CoroutineScope

/*
 * The navigate lambdas HomeShell gets from the home destination (MessengerNavContent). Each returns
 * one of the navigate classes lifted out of the nav graph (Nav*.kt, Navigate*.kt, *Navigation.kt,
 * JoinMarketHubAction.kt); the route each opens is given beside it. HomeShell forwards them to its
 * tabs (settings, Me/account, market, rooms ...).
 */

/** HomeShell `openCommunityHub`: "public-rooms". */
internal fun NavHostController.routeAction2(): () -> Unit = NavigatePublicRooms(this)

/** HomeShell `openStore`: "seller-orders". */
internal fun NavHostController.routeAction3(): () -> Unit = NavSellerOrders(this)

/** HomeShell `openLinkedDevices`: "linked-devices". */
internal fun NavHostController.routeAction10(): () -> Unit = LinkedDevicesNavigation(this)

/** HomeShell `openProfile`: "edit-profile". */
internal fun NavHostController.routeAction11(): () -> Unit = NavEditProfile(this)

/** HomeShell `openSavedMessages`: "starred". */
internal fun NavHostController.routeAction12(): () -> Unit = NavStarred(this)

/** HomeShell `openHelp`: "settings-help". */
internal fun NavHostController.routeAction13(): () -> Unit = SettingsHelpNavigation(this)

/** HomeShell `resendGetContactsNow`: joins the market hub and opens its chat, else "public-rooms". */
internal fun NavHostController.routeAction14(scope: CoroutineScope, container: AppContainer): () -> Unit =
    JoinMarketHubAction(scope, container, this)

/** HomeShell `openReadReceiptSettings`: "edit-about". */
internal fun NavHostController.routeAction15(): () -> Unit = NavEditAbout(this)

/** HomeShell `openBlockedPeers`: "username". */
internal fun NavHostController.routeAction16(): () -> Unit = NavUsername(this)

/** HomeShell `openDesktopSettings`: "settings". */
internal fun NavHostController.routeAction17(): () -> Unit = NavSettings(this)

/** HomeShell `openDisappearingDefaults`: "settings-chats". */
internal fun NavHostController.routeAction18(): () -> Unit = NavSettingsChats(this)

/** HomeShell `openAddNearbyMesh`: "seller-customers". */
internal fun NavHostController.routeAction19(): () -> Unit = NavSellerCustomers(this)

/** HomeShell `openChatsGate`: "broadcast-policy". */
internal fun NavHostController.routeAction20(): () -> Unit = NavBroadcastPolicy(this)

/** HomeShell `openChatsList`: "broadcasts". */
internal fun NavHostController.routeAction21(): () -> Unit = NavBroadcasts(this)

/** HomeShell `openAddChatsTab`: "new". */
internal fun NavHostController.routeAction22(): () -> Unit = NavNew(this)

/** HomeShell `openRainbowFull`: "gemini-plans". */
internal fun NavHostController.routeAction23(): () -> Unit = NavigateGeminiPlans(this)

/** HomeShell `openCallIfConnected`: "settings-calls-video". */
internal fun NavHostController.routeAction24(): () -> Unit = NavSettingsCallsVideo(this)

/** HomeShell `openMigrateTransfer`: "plans". */
internal fun NavHostController.routeAction25(): () -> Unit = NavPlans(this)

/** HomeShell `openNoiseAuxiliaries`: "market-policy". */
internal fun NavHostController.routeAction26(): () -> Unit = NavMarketPolicy(this)

/** HomeShell `openAddContact`: "qr-contact". */
internal fun NavHostController.routeAction27(): () -> Unit = NavQrContact(this)

/** HomeShell `openIncomingFriendRequests`: "friends". */
internal fun NavHostController.routeAction28(): () -> Unit = NavigateFriends(this)

/** HomeShell `openLocalMeshForPeer`: "buyer-orders". */
internal fun NavHostController.routeAction29(): () -> Unit = NavBuyerOrders(this)

/** HomeShell `openBackupRestore`: "seller-insights". */
internal fun NavHostController.routeAction30(): () -> Unit = NavSellerInsights(this)

/** HomeShell `openWallpaperChat`: "affiliates". */
internal fun NavHostController.routeAction31(): () -> Unit = NavAffiliates(this)

/** HomeShell `openSignalTimeline`: "security-history". */
internal fun NavHostController.routeAction32(): () -> Unit = NavSecurityHistory(this)

/** HomeShell `openRawHiveVideo`: "affiliates-started". */
internal fun NavHostController.routeAction33(): () -> Unit = NavAffiliatesStarted(this)

/** HomeShell `openVideoHealthSwarm`: "performance-bonus". */
internal fun NavHostController.routeAction34(): () -> Unit = NavPerformanceBonus(this)

/**
 * Opens the conversation [uuid]: `chat/{uuid}?title={title}&type={type}&kind={kind}` (type is
 * "direct", "group" ...; kind is absent when null). [navOptions] are the navigate options (a push tap's single-top).
 */
internal fun NavHostController.openChat(uuid: String, title: String, type: String, kind: String? = null, navOptions: NavOptionsBuilder.() -> Unit = {}) {
    navigate(
        buildString {
            append("chat/").append(Uri.encode(uuid))
            append("?title=").append(Uri.encode(title))
            append("&type=").append(Uri.encode(type))
            if (kind != null) append("&kind=").append(Uri.encode(kind))
        },
        navOptions,
    )
}
