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

/** HomeShell `openPublicRooms`: "public-rooms". */
internal fun NavHostController.routeToPublicRooms(): () -> Unit = NavigatePublicRooms(this)

/** HomeShell `openSellerOrders`: "seller-orders". */
internal fun NavHostController.routeToSellerOrders(): () -> Unit = NavSellerOrders(this)

/** HomeShell `openLinkedDevices`: "linked-devices". */
internal fun NavHostController.routeToLinkedDevices(): () -> Unit = LinkedDevicesNavigation(this)

/** HomeShell `openProfile`: "edit-profile". */
internal fun NavHostController.routeToEditProfile(): () -> Unit = NavEditProfile(this)

/** HomeShell `openSavedMessages`: "starred". */
internal fun NavHostController.routeToStarred(): () -> Unit = NavStarred(this)

/** HomeShell `openHelp`: "settings-help". */
internal fun NavHostController.routeToSettingsHelp(): () -> Unit = SettingsHelpNavigation(this)

/** HomeShell `joinMarketHub`: joins the market hub and opens its chat, else "public-rooms". */
internal fun NavHostController.routeToJoinMarketHub(scope: CoroutineScope, container: AppContainer): () -> Unit =
    JoinMarketHubAction(scope, container, this)

/** HomeShell `openEditAbout`: "edit-about". */
internal fun NavHostController.routeToEditAbout(): () -> Unit = NavEditAbout(this)

/** HomeShell `openUsername`: "username". */
internal fun NavHostController.routeToUsername(): () -> Unit = NavUsername(this)

/** HomeShell `openSettings`: "settings". */
internal fun NavHostController.routeToSettings(): () -> Unit = NavSettings(this)

/** HomeShell `openChatSettings`: "settings-chats". */
internal fun NavHostController.routeToSettingsChats(): () -> Unit = NavSettingsChats(this)

/** HomeShell `openSellerCustomers`: "seller-customers". */
internal fun NavHostController.routeToSellerCustomers(): () -> Unit = NavSellerCustomers(this)

/** HomeShell `openBroadcastPolicy`: "broadcast-policy". */
internal fun NavHostController.routeToBroadcastPolicy(): () -> Unit = NavBroadcastPolicy(this)

/** HomeShell `openBroadcasts`: "broadcasts". */
internal fun NavHostController.routeToBroadcasts(): () -> Unit = NavBroadcasts(this)

/** HomeShell `openNewChat`: "new". */
internal fun NavHostController.routeToNewChat(): () -> Unit = NavNew(this)

/** HomeShell `openGeminiPlans`: "gemini-plans". */
internal fun NavHostController.routeToGeminiPlans(): () -> Unit = NavigateGeminiPlans(this)

/** HomeShell `openCallSettings`: "settings-calls-video". */
internal fun NavHostController.routeToSettingsCallsVideo(): () -> Unit = NavSettingsCallsVideo(this)

/** HomeShell `openBroadcastPlans`: "plans". */
internal fun NavHostController.routeToBroadcastPlans(): () -> Unit = NavPlans(this)

/** HomeShell `openMarketPolicy`: "market-policy". */
internal fun NavHostController.routeToMarketPolicy(): () -> Unit = NavMarketPolicy(this)

/** HomeShell `openQrContact`: "qr-contact". */
internal fun NavHostController.routeToQrContact(): () -> Unit = NavQrContact(this)

/** HomeShell `openFriends`: "friends". */
internal fun NavHostController.routeToFriends(): () -> Unit = NavigateFriends(this)

/** HomeShell `openBuyerOrders`: "buyer-orders". */
internal fun NavHostController.routeToBuyerOrders(): () -> Unit = NavBuyerOrders(this)

/** HomeShell `openSellerInsights`: "seller-insights". */
internal fun NavHostController.routeToSellerInsights(): () -> Unit = NavSellerInsights(this)

/** HomeShell `openAffiliates`: "affiliates". */
internal fun NavHostController.routeToAffiliates(): () -> Unit = NavAffiliates(this)

/** HomeShell `openSecurityHistory`: "security-history". */
internal fun NavHostController.routeToSecurityHistory(): () -> Unit = NavSecurityHistory(this)

/** HomeShell `openAffiliatesStarted`: "affiliates-started". */
internal fun NavHostController.routeToAffiliatesStarted(): () -> Unit = NavAffiliatesStarted(this)

/** HomeShell `openPerformanceBonus`: "performance-bonus". */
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
