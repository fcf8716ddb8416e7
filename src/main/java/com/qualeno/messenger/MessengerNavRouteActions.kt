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
internal fun NavHostController.routeToPublicRooms(): () -> Unit = NavigatePublicRooms(this)

/** HomeShell `openStore`: "seller-orders". */
internal fun NavHostController.routeToSellerOrders(): () -> Unit = NavSellerOrders(this)

/** HomeShell `openLinkedDevices`: "linked-devices". */
internal fun NavHostController.routeToLinkedDevices(): () -> Unit = LinkedDevicesNavigation(this)

/** HomeShell `openProfile`: "edit-profile". */
internal fun NavHostController.routeToEditProfile(): () -> Unit = NavEditProfile(this)

/** HomeShell `openSavedMessages`: "starred". */
internal fun NavHostController.routeToStarred(): () -> Unit = NavStarred(this)

/** HomeShell `openHelp`: "settings-help". */
internal fun NavHostController.routeToSettingsHelp(): () -> Unit = SettingsHelpNavigation(this)

/** HomeShell `resendGetContactsNow`: joins the market hub and opens its chat, else "public-rooms". */
internal fun NavHostController.routeToJoinMarketHub(scope: CoroutineScope, container: AppContainer): () -> Unit =
    JoinMarketHubAction(scope, container, this)

/** HomeShell `openReadReceiptSettings`: "edit-about". */
internal fun NavHostController.routeToEditAbout(): () -> Unit = NavEditAbout(this)

/** HomeShell `openBlockedPeers`: "username". */
internal fun NavHostController.routeToUsername(): () -> Unit = NavUsername(this)

/** HomeShell `openDesktopSettings`: "settings". */
internal fun NavHostController.routeToSettings(): () -> Unit = NavSettings(this)

/** HomeShell `openDisappearingDefaults`: "settings-chats". */
internal fun NavHostController.routeToSettingsChats(): () -> Unit = NavSettingsChats(this)

/** HomeShell `openAddNearbyMesh`: "seller-customers". */
internal fun NavHostController.routeToSellerCustomers(): () -> Unit = NavSellerCustomers(this)

/** HomeShell `openChatsGate`: "broadcast-policy". */
internal fun NavHostController.routeToBroadcastPolicy(): () -> Unit = NavBroadcastPolicy(this)

/** HomeShell `openChatsList`: "broadcasts". */
internal fun NavHostController.routeToBroadcasts(): () -> Unit = NavBroadcasts(this)

/** HomeShell `openAddChatsTab`: "new". */
internal fun NavHostController.routeToNewChat(): () -> Unit = NavNew(this)

/** HomeShell `openRainbowFull`: "gemini-plans". */
internal fun NavHostController.routeToGeminiPlans(): () -> Unit = NavigateGeminiPlans(this)

/** HomeShell `openCallIfConnected`: "settings-calls-video". */
internal fun NavHostController.routeToSettingsCallsVideo(): () -> Unit = NavSettingsCallsVideo(this)

/** HomeShell `openMigrateTransfer`: "plans". */
internal fun NavHostController.routeToBroadcastPlans(): () -> Unit = NavPlans(this)

/** HomeShell `openNoiseAuxiliaries`: "market-policy". */
internal fun NavHostController.routeToMarketPolicy(): () -> Unit = NavMarketPolicy(this)

/** HomeShell `openAddContact`: "qr-contact". */
internal fun NavHostController.routeToQrContact(): () -> Unit = NavQrContact(this)

/** HomeShell `openIncomingFriendRequests`: "friends". */
internal fun NavHostController.routeToFriends(): () -> Unit = NavigateFriends(this)

/** HomeShell `openLocalMeshForPeer`: "buyer-orders". */
internal fun NavHostController.routeToBuyerOrders(): () -> Unit = NavBuyerOrders(this)

/** HomeShell `openBackupRestore`: "seller-insights". */
internal fun NavHostController.routeToSellerInsights(): () -> Unit = NavSellerInsights(this)

/** HomeShell `openWallpaperChat`: "affiliates". */
internal fun NavHostController.routeToAffiliates(): () -> Unit = NavAffiliates(this)

/** HomeShell `openSignalTimeline`: "security-history". */
internal fun NavHostController.routeToSecurityHistory(): () -> Unit = NavSecurityHistory(this)

/** HomeShell `openRawHiveVideo`: "affiliates-started". */
internal fun NavHostController.routeToAffiliatesStarted(): () -> Unit = NavAffiliatesStarted(this)

/** HomeShell `openVideoHealthSwarm`: "performance-bonus". */
internal fun NavHostController.routeToPerformanceBonus(): () -> Unit = NavPerformanceBonus(this)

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
