/*
 * Builds the single NavHost for the app and keeps the state that crosses destinations as
 * remembered MutableState objects passed by reference into the route classes. An effect keyed on
 * the incoming intent sends shares, hub links, staff links, contact, catalogue and invite links,
 * message notifications and calls to their screens. The sign-in screens write the pending OTP
 * fields before navigating to phone-otp, which reads them when it composes; a verified user then
 * goes to the password step or to messengerNavGoSignedIn. Most destinations hand the container and
 * controller to a route class whose invoke draws the screen.
 */
package com.qualeno.messenger

import android.content.Intent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.qualeno.messenger.data.PendingShare
import com.qualeno.messenger.data.ShareIntentParser
import com.qualeno.messenger.data.TermsAgreementStore
import com.qualeno.messenger.data.api.MessengerUserDto
import com.qualeno.messenger.ui.auth.EmailCodeScreen
import com.qualeno.messenger.ui.auth.ForgotPasswordScreen
import com.qualeno.messenger.ui.auth.OtpVerificationScreen
import com.qualeno.messenger.ui.auth.TermsAgreementScreen
import com.qualeno.messenger.ui.chat.AiAssistantScreen
import com.qualeno.messenger.ui.chat.ROUTE_AI_ASSISTANT
import com.qualeno.messenger.ui.chat.ShareTargetScreen
import com.qualeno.messenger.ui.home.HubDeepLink
import kotlinx.coroutines.launch

/** Phone sign-in (PhoneAuthRoute). */
internal const val ROUTE_PHONE_LOGIN = "phone-login"

/** Password step after a code sign-in for an account without a password (PostOtpRoute). */
internal const val ROUTE_POST_OTP = "post-otp"

/** Name step of a new account (ProfileSetupRoute), followed by privacy-onboarding. */
internal const val ROUTE_PROFILE_SETUP = "profile-setup"

/** The terms agreement a signed-in user must accept before anything else (TermsAgreementStore). */
internal const val ROUTE_TERMS = "terms"

/** Share target for a share (ACTION_SEND) that arrived before the sign-in. */
internal const val ROUTE_SHARE = "share"

/**
 * The app's nav graph, shown by MainActivity behind the app lock. It starts on `home` when a
 * session token is stored, else on `signin`. State that must outlive one destination lives here:
 * the OTP request handed from the request screens to phone-otp, the user handed from phone-otp to
 * the password step, the hub deep link home opens next and a share waiting for the sign-in.
 */
@Composable
fun MessengerNav(c: AppContainer, deepLinkIntent: Intent?) {
    // The one controller for the whole graph; every route class and helper below receives this
    // same instance.
    val nav = rememberNavController()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Built once with the activity's context and shared by the sign-in, password, terms and
    // profile-setup steps, which decide whether the terms screen is needed.
    val termsStore = remember { TermsAgreementStore(context) }
    // Filled by the intent effect and cleared by the share screen on Back or after sharing; the
    // sign-in paths also receive it so a share can continue after signing in.
    val pendingShare = remember { mutableStateOf<PendingShare?>(null) }
    // Written only through writePendingHubDeepLink and handed to the home content, which opens the
    // hub.
    val pendingHubDeepLink = remember { mutableStateOf<String?>(null) }
    // A provider of the services hub to open on its profile (staff link, or a chat's "Book again").
    val pendingServicesStaff = remember { mutableStateOf<String?>(null) }
    // The pending OTP request: PhoneAuthRoute, RegisterDestination and email-code write these
    // fields, and phone-otp reads them as it composes. Phone and email start empty and the purpose
    // starts at "login".
    val pendingPhone = remember { mutableStateOf("") }
    val pendingEmail = remember { mutableStateOf("") }
    // The debug code returned with the request, if any; null when the server sends none.
    val pendingDebug = remember { mutableStateOf<String?>(null) }
    // Whether the device counted as trusted for this request; the email-code path resets it to
    // false.
    val pendingDeviceTrusted = remember { mutableStateOf(false) }
    val pendingOtpPurpose = remember { mutableStateOf("login") }
    // The verified user waiting for the password step; it is written before navigating there so
    // the step has it on its first composition.
    val pendingPostOtpUser = remember { mutableStateOf<MessengerUserDto?>(null) }

    // Each new intent (onCreate, onNewIntent) may carry a share or a hub link (web /m/<hub> or the
    // app scheme); home consumes the hub and hands it back.
    LaunchedEffect(deepLinkIntent) {
        // The effect runs again only when a different Intent instance arrives, not on
        // recomposition. Every check below runs independently, so one intent can trigger several
        // of them. A share is stored even when signed out, so the sign-in can pick it up later.
        ShareIntentParser.parse(deepLinkIntent)?.let {
            pendingShare.value = it
            // Signed in: straight to the share target; else the sign-in opens it when done.
            if (c.authRepository.isLoggedIn()) nav.navigate(ROUTE_SHARE) { launchSingleTop = true }
        }
        // dataString is null for an intent without data, and the link is only stored here; home
        // opens it when it next composes.
        HubDeepLink.extract(deepLinkIntent?.dataString)?.let { writePendingHubDeepLink(pendingHubDeepLink, it) }
        // Stored whether or not the user is signed in; the chat route's staff opener writes the
        // same state.
        servicesStaffDeepLink(deepLinkIntent?.data)?.let { pendingServicesStaff.value = it.businessUuid }
        // A profile contact link (linkapp://p/<profileUuid>) resolves the profile and opens its chat.
        contactLinkProfileUuid(deepLinkIntent?.data)?.takeIf { c.authRepository.isLoggedIn() }?.let { nav.navigate("p/$it") }
        // A shop's catalogue link (https://<web host>/b/<slug or storefront uuid>) opens its storefront.
        catalogueDeepLink(deepLinkIntent?.data)?.takeIf { c.authRepository.isLoggedIn() }?.let { openCatalogueDeepLink(nav, c, it) }
        // A username invite (https://<web host>/u/<username>?ref=<code>) applies the referral and opens the user's chat.
        usernameInviteLink(deepLinkIntent?.data)?.takeIf { c.authRepository.isLoggedIn() }?.let { openUsernameInviteLink(nav, c, it) }
        // A tapped message notification opens its chat.
        handlePushIntent(nav, deepLinkIntent?.takeIf { c.authRepository.isLoggedIn() })
        // A call handed over by the incoming-call UI or its notification opens the call screen.
        deepLinkIntent?.getStringExtra("call_uuid")?.takeIf { it.isNotBlank() && c.authRepository.isLoggedIn() }?.let {
            // A missing title becomes empty and a missing mode becomes "audio". handlePushIntent
            // returns early for intents that carry a call UUID, so only this branch reacts to a
            // call intent.
            openIncomingCall(nav, it, deepLinkIntent?.getStringExtra("call_title").orEmpty(), deepLinkIntent?.getStringExtra("call_mode") ?: "audio")
        }
    }

    // A code verified for an account without a password first sets one; every other sign-in ends
    // in messengerNavGoSignedIn.
    val onOtpVerified: (MessengerUserDto) -> Unit = { user ->
        if (user.hasPassword == false) {
            // Stored before navigating so the password step can read it immediately.
            writePendingPostOtpUser(pendingPostOtpUser, user)
            nav.navigate(ROUTE_POST_OTP)
        } else {
            // Only an explicit hasPassword == false leads to the password step; a null
            // hasPassword, as on a default DTO, ends the sign-in here.
            messengerNavGoSignedIn(nav, context, c, termsStore, scope, pendingShare, user)
        }
    }

    // Remembered, so the start destination is fixed at first composition; later sign-ins and
    // sign-outs navigate instead of changing it.
    val startDestination = remember { if (c.authRepository.isLoggedIn()) "home" else "signin" }
    // The routes are plain strings; the helpers that build links, such as openChat and
    // openOutgoingCall, must match the patterns declared here.
    NavHost(navController = nav, startDestination = startDestination) {
        // Receives the pending share so it can be opened once the sign-in finishes.
        composable("signin") { entry ->
            SignInRoute(c, nav, context, termsStore, scope, pendingShare).invoke(this, entry)
        }
        // Gets the pending OTP states to fill before it moves on to phone-otp.
        composable(ROUTE_PHONE_LOGIN) { entry ->
            PhoneAuthRoute(
                c, nav, pendingPhone, pendingEmail, pendingDebug, pendingDeviceTrusted, pendingOtpPurpose,
            ).invoke(this, entry)
        }
        // Both register routes show the same destination with the same pending states.
        composable("register") { entry ->
            RegisterDestination(
                c, nav, pendingPhone, pendingEmail, pendingDebug, pendingDeviceTrusted, pendingOtpPurpose,
            ).invoke(this, entry)
        }
        composable("phone-register") { entry ->
            RegisterDestination(
                c, nav, pendingPhone, pendingEmail, pendingDebug, pendingDeviceTrusted, pendingOtpPurpose,
            ).invoke(this, entry)
        }
        // Reads the pending values at composition; in the email flow the phone is empty, and in
        // the phone flows the request screens set it.
        composable("phone-otp") {
            OtpVerificationScreen(
                authRepository = c.authRepository,
                phone = pendingPhone.value,
                email = pendingEmail.value,
                purpose = pendingOtpPurpose.value,
                debugCode = pendingDebug.value,
                deviceTrusted = pendingDeviceTrusted.value,
                onVerified = onOtpVerified,
                onBack = { nav.popBackStack() },
            )
        }
        composable("email-code") {
            // Clearing the phone and resetting trust and purpose keeps values from an earlier
            // phone attempt from reaching phone-otp.
            EmailCodeScreen(
                authRepository = c.authRepository,
                onCodeSent = { email, debugCode ->
                    pendingEmail.value = email
                    pendingPhone.value = ""
                    pendingDebug.value = debugCode
                    pendingDeviceTrusted.value = false
                    pendingOtpPurpose.value = "login"
                    nav.navigate("phone-otp")
                },
                onBack = { nav.popBackStack() },
            )
        }
        // Finishing and backing out both just return to the previous screen.
        composable("forgot") {
            ForgotPasswordScreen(
                authRepository = c.authRepository,
                onDone = { nav.popBackStack() },
                onBack = { nav.popBackStack() },
            )
        }
        // The password step reads pendingPostOtpUser and continues the sign-in with the share and
        // terms store.
        composable(ROUTE_POST_OTP) { entry ->
            PostOtpRoute(c, pendingPostOtpUser, nav, context, termsStore, scope, pendingShare).invoke(this, entry)
        }
        composable(ROUTE_TERMS) {
            TermsAgreementScreen(
                store = termsStore,
                onAgreed = {
                    // The sign-in goes on with the account as the server has it now.
                    scope.launch {
                        // If fetching the account fails, an empty DTO stands in, so accepting the
                        // terms still moves the sign-in on.
                        val me = runCatching { c.authRepository.me() }.getOrElse { MessengerUserDto() }
                        messengerNavGoSignedIn(nav, context, c, termsStore, scope, pendingShare, me)
                    }
                },
            )
        }
        // Unlike the other sign-in steps, profile setup receives no pending share.
        composable(ROUTE_PROFILE_SETUP) { entry ->
            ProfileSetupRoute(c, nav, context, termsStore, scope).invoke(this, entry)
        }
        composable("privacy-onboarding") { entry ->
            PrivacyOnboardingRoute(c, nav).invoke(this, entry)
        }
        // The staff opener stores the business uuid and pops back to home, keeping home on the
        // stack, so home can read the uuid and open that profile.
        composable(ROUTE_CHAT, arguments = chatRouteArguments) { entry ->
            ChatRoute(c, nav, onOpenServicesStaff = { uuid ->
                pendingServicesStaff.value = uuid
                nav.popBackStack("home", inclusive = false)
            }).invoke(this, entry)
        }
        // The one call route opened by openOutgoingCall and openIncomingCall; every argument is
        // optional, so the two kinds of link can fill different subsets.
        composable(
            "call?conversationUuid={conversationUuid}&title={title}&mediaMode={mediaMode}&roomMode={roomMode}" +
                "&calleeId={calleeId}&incomingCallUuid={incomingCallUuid}",
            arguments = listOf(
                navArgument("conversationUuid") { type = NavType.StringType; defaultValue = "" },
                navArgument("title") { type = NavType.StringType; defaultValue = "" },
                navArgument("mediaMode") { type = NavType.StringType; defaultValue = "audio" },
                navArgument("roomMode") { type = NavType.StringType; defaultValue = "p2p" },
                navArgument("calleeId") { type = NavType.StringType; nullable = true; defaultValue = null },
                navArgument("incomingCallUuid") { type = NavType.StringType; nullable = true; defaultValue = null },
            ),
        ) { entry ->
            // Ending closes the call: back to where it was opened, or home when it was opened alone.
            val leaveCall: () -> Unit = {
                if (nav.currentBackStackEntry === entry) {
                    // The identity check makes a late end callback do nothing once the call is no
                    // longer the top entry. With nothing under the call, it goes home using
                    // LeaveCallToHomeNavOptions; otherwise it pops back.
                    if (nav.previousBackStackEntry == null) nav.navigate("home", LeaveCallToHomeNavOptions) else nav.popBackStack()
                }
            }
            // A calleeId that does not parse as a number, such as "abc", becomes null, and a blank
            // incomingCallUuid becomes null. Call back leaves this call and places a new p2p call,
            // falling back to "audio" when no mode is given.
            com.qualeno.messenger.ui.call.CallScreen(
                conversationUuid = entry.arguments?.getString("conversationUuid").orEmpty(),
                title = entry.arguments?.getString("title").orEmpty(),
                mediaMode = entry.arguments?.getString("mediaMode") ?: "audio",
                roomMode = entry.arguments?.getString("roomMode") ?: "p2p",
                calleeId = entry.arguments?.getString("calleeId")?.toLongOrNull(),
                incomingCallUuid = entry.arguments?.getString("incomingCallUuid")?.takeIf { it.isNotBlank() },
                calls = c.callRepository,
                realtime = c.realtimeHub,
                prefs = c.settingsPrefs,
                onEnded = leaveCall,
                onKeepChatting = { conversationUuid, title, _ ->
                    leaveCall()
                    if (conversationUuid.isNotBlank() && nav.currentBackStackEntry?.arguments?.getString("uuid") != conversationUuid) {
                        // If the call was opened from that same chat, leaving it already shows the
                        // chat, so no second copy is pushed. Otherwise the chat opens as "direct".
                        nav.openChat(conversationUuid, title, "direct")
                    }
                },
                onCallBack = { conversationUuid, title, mediaMode, calleeId ->
                    leaveCall()
                    openOutgoingCall(context, c, nav, conversationUuid, title.orEmpty(), mediaMode ?: "audio", calleeId, "p2p")
                },
            )
        }
        // Home gets the pending hub link and staff uuid and clears them as it opens them.
        composable("home") { entry ->
            MessengerNavContent(c, pendingHubDeepLink, nav, scope, context, pendingServicesStaff).invoke(this, entry)
        }
        // The media gallery opens on the photos tab unless the link names another one.
        composable(
            ROUTE_CHAT_MEDIA,
            arguments = listOf(
                navArgument("uuid") { type = NavType.StringType },
                navArgument("title") { type = NavType.StringType; defaultValue = "" },
                navArgument("tab") { type = NavType.StringType; defaultValue = "photos" },
            ),
        ) { entry ->
            MessengerNavChatMedia(c, nav, context).invoke(this, entry)
        }
        // A blank uuid becomes null, so the assistant opens without a conversation.
        composable(
            ROUTE_AI_ASSISTANT,
            arguments = listOf(
                navArgument("uuid") { type = NavType.StringType; defaultValue = "" },
                navArgument("title") { type = NavType.StringType; defaultValue = "" },
            ),
        ) { entry ->
            AiAssistantScreen(
                ai = c.aiAssistantRepository,
                conversationUuid = entry.arguments?.getString("uuid")?.takeIf { it.isNotBlank() },
                title = entry.arguments?.getString("title").orEmpty(),
                onBack = { nav.popBackStack() },
            )
        }
        composable(ROUTE_SHARE) {
            // Read at composition, so a share set while this screen is visible shows without
            // navigating again.
            val share = pendingShare.value
            if (share == null) {
                // With nothing to share, the screen removes itself from an effect, since
                // navigation cannot run during composition.
                LaunchedEffect(Unit) { nav.popBackStack(ROUTE_SHARE, inclusive = true) }
            } else {
                // Both exits clear the share first. After sharing, the share screen is popped
                // before the chat opens, so Back from the chat skips it.
                ShareTargetScreen(
                    chat = c.chatRepository,
                    share = share,
                    onBack = {
                        pendingShare.value = null
                        nav.popBackStack()
                    },
                    onShared = { uuid, title, type ->
                        pendingShare.value = null
                        nav.popBackStack()
                        nav.openChat(uuid, title, type)
                    },
                )
            }
        }
        // These account detail screens are reached from edit-profile and get only the container
        // and controller.
        composable("change-number") { entry ->
            ChangeNumberDestination(c, nav).invoke(this, entry)
        }
        composable("secondary-email") { entry ->
            SecondaryEmailDestination(c, nav).invoke(this, entry)
        }
        composable("username") { entry ->
            UsernameDestination(c, nav).invoke(this, entry)
        }
        composable("qr-contact") { entry ->
            QrContactCardDestination(c, nav).invoke(this, entry)
        }
        // The route that the intent effect navigates to as "p/<uuid>" for contact links.
        composable(ROUTE_CONTACT_LINK, arguments = listOf(navArgument("profileUuid") { type = NavType.StringType })) { entry ->
            ContactLinkScreen(entry, nav, c)
        }
        // Opening a chat pops this screen first, so Back from the chat returns behind it.
        composable("new") {
            com.qualeno.messenger.ui.chat.NewChatScreen(
                chat = c.chatRepository,
                social = c.socialRepository,
                onBack = { nav.popBackStack() },
                onOpened = { uuid, title, type ->
                    nav.popBackStack()
                    nav.openChat(uuid, title, type)
                },
                onCommunities = CommunitiesNavigation(nav),
                onShowInviteQr = NavQrContact(nav),
            )
        }
        // The same screen as new, started in group mode.
        composable("new/group") {
            com.qualeno.messenger.ui.chat.NewChatScreen(
                chat = c.chatRepository,
                social = c.socialRepository,
                onBack = { nav.popBackStack() },
                onOpened = { uuid, title, type ->
                    nav.popBackStack()
                    nav.openChat(uuid, title, type)
                },
                onCommunities = CommunitiesNavigation(nav),
                onShowInviteQr = NavQrContact(nav),
                startWithGroup = true,
            )
        }
        // Declares only uuid; the route pattern comes from ROUTE_GROUP_INFO.
        composable(
            ROUTE_GROUP_INFO,
            arguments = listOf(androidx.navigation.navArgument("uuid") { type = androidx.navigation.NavType.StringType }),
        ) { entry ->
            GroupInfoRoute(c, nav).invoke(this, entry)
        }
        composable("broadcasts") { entry ->
            BroadcastListsRoute(c, nav).invoke(this, entry)
        }
        composable("friends") { entry ->
            FriendsRoute(c, nav).invoke(this, entry)
        }
        composable("plans") { entry ->
            BroadcastPlansRoute(c, nav).invoke(this, entry)
        }
        composable("buyer-orders") { entry ->
            BuyerOrdersRoute(c, nav).invoke(this, entry)
        }
        composable("seller-orders") { entry ->
            SellerOrdersRoute(c, nav).invoke(this, entry)
        }
        composable("seller-customers") { entry ->
            SellerCustomersRoute(c, nav).invoke(this, entry)
        }
        composable("seller-insights") { entry ->
            ShopInsightsRoute(c, nav).invoke(this, entry)
        }
        composable("communities") { entry ->
            CommunitiesContent(c, nav).invoke(this, entry)
        }
        // A placeholder screen that only offers Back.
        composable("channels") {
            com.qualeno.messenger.ui.home.ChannelsRoutePlaceholder(onBack = { nav.popBackStack() })
        }
        composable("channels/{uuid}", arguments = listOf(navArgument("uuid") { type = NavType.StringType })) { entry ->
            com.qualeno.messenger.ui.channels.ChannelProfileScreen(
                channels = c.channelRepository,
                channelUuid = entry.arguments?.getString("uuid").orEmpty(),
                onBack = { nav.popBackStack() },
            )
        }
        // Status opens chats directly, leaving this screen on the stack below them.
        composable("status") {
            com.qualeno.messenger.ui.status.StatusScreen(
                statuses = c.statusRepository,
                auth = c.authRepository,
                chat = c.chatRepository,
                social = c.socialRepository,
                onBack = { nav.popBackStack() },
                onOpenChat = { uuid, title, type -> nav.openChat(uuid, title, type) },
            )
        }
        // A null chat type falls back to "direct", and the fourth callback value is ignored.
        composable("starred") {
            com.qualeno.messenger.ui.features.StarredMessagesScreen(
                features = c.featuresRepository,
                onBack = { nav.popBackStack() },
                onOpenChat = { uuid, title, type, _ -> nav.openChat(uuid, title, type ?: "direct") },
            )
        }
        composable("contacts") {
            com.qualeno.messenger.ui.social.ContactsScreen(
                social = c.socialRepository,
                onOpenChat = { uuid, title, type -> nav.openChat(uuid, title, type) },
                onBack = { nav.popBackStack() },
            )
        }
        composable("chat-lists") { entry ->
            ChatListsContent(c, nav).invoke(this, entry)
        }
        composable("settings-account") { entry ->
            AccountSettingsContent(c, nav).invoke(this, entry)
        }
        composable("settings-backup") { entry ->
            ChatBackupDestination(c, nav).invoke(this, entry)
        }
        // The plans screen talks to the API directly and only offers Back.
        composable("gemini-plans") {
            com.qualeno.messenger.ui.settings.GeminiPlansScreen(api = c.api, onBack = { nav.popBackStack() })
        }
        composable("wallet-history") { entry ->
            WalletHistoryRoute(c, nav).invoke(this, entry)
        }
        // The receipt's Back is handled by WalletHistoryPopBack rather than a plain pop.
        composable("wallet-receipt/{uuid}", arguments = listOf(navArgument("uuid") { type = NavType.StringType })) { entry ->
            com.qualeno.messenger.ui.payments.WalletReceiptScreen(
                c.chatRepository, entry.arguments?.getString("uuid").orEmpty(), WalletHistoryPopBack(nav),
            )
        }
        composable("security-history") { entry ->
            SecurityHistoryRoute(c, nav).invoke(this, entry)
        }
        composable("settings-scheduled") { entry ->
            ScheduledHubDestination(c, nav).invoke(this, entry)
        }
        // Unlike most destinations, these are called with the container and controller only,
        // without the entry.
        composable("settings-chats") {
            ChatSettingsRoute(c, nav)
        }
        composable("settings-labels") {
            com.qualeno.messenger.ui.settings.LabelsManageScreen(chat = c.chatRepository, onBack = { nav.popBackStack() })
        }
        composable("settings-calls-video") {
            CallVideoSettingsRoute(c, nav)
        }
        composable("settings-storage") { entry ->
            StorageSettingsDestination(c, nav).invoke(this, entry)
        }
        composable("settings-storage-manage") { entry ->
            ManageStorageRoute(nav).invoke(this, entry)
        }
        composable("settings-media-library") { entry ->
            MediaLibraryRoute(nav).invoke(this, entry)
        }
        composable("settings-cloud") { entry ->
            QualeNoCloudDestination(c, nav).invoke(this, entry)
        }
        composable("settings-notifications") {
            NotificationSettingsRoute(c, nav)
        }
        composable("settings-updates") { entry ->
            AppUpdateSettingsRoute(c, nav).invoke(this, entry)
        }
        composable("settings-language") { entry ->
            LanguageSettingsDestination(c, nav).invoke(this, entry)
        }
        composable("settings-accessibility") { entry ->
            AccessibilitySettingsRoute(c, nav).invoke(this, entry)
        }
        composable("settings-privacy") {
            PrivacySettingsRoute(c, nav)
        }
        composable("settings-blocked") {
            com.qualeno.messenger.ui.settings.BlockedContactsScreen(api = c.api, onBack = { nav.popBackStack() })
        }
        composable("settings-help") { entry ->
            HelpFeedbackRoute(nav).invoke(this, entry)
        }
        composable("about") {
            com.qualeno.messenger.ui.about.AboutScreen(c.api, onBack = { nav.popBackStack() })
        }
        composable("edit-profile") {
            com.qualeno.messenger.ui.account.EditProfileScreen(
                auth = c.authRepository,
                onBack = { nav.popBackStack() },
                onChangeNumber = { nav.navigate("change-number") },
                onSecondaryEmail = { nav.navigate("secondary-email") },
                onUsernameAdvanced = NavUsername(nav),
            )
        }
        composable("edit-about") {
            com.qualeno.messenger.ui.account.EditAboutScreen(
                auth = c.authRepository,
                onBack = { nav.popBackStack() },
            )
        }
        // The settings hub, reached from the Me tab's "Settings" row (NavSettings).
        composable("settings") {
            // Some rows use navigation objects or route builders on nav, while others navigate
            // inline to routes registered in this graph.
            com.qualeno.messenger.ui.settings.SettingsHubScreen(
                onBack = { nav.popBackStack() },
                onAccount = SettingsAccountNavigation(nav),
                onPrivacy = SettingsPrivacyNavigation(nav),
                onNotifications = SettingsNotificationsNavigation(nav),
                onChats = nav.routeToSettingsChats(),
                onCallsVideo = nav.routeToSettingsCallsVideo(),
                onLanguage = { nav.navigate("settings-language") },
                onStorage = { nav.navigate("settings-storage") },
                onAccessibility = { nav.navigate("settings-accessibility") },
                onHelp = nav.routeToSettingsHelp(),
                onAppUpdates = SettingsUpdatesNavigation(nav),
                onLinkedDevices = nav.routeToLinkedDevices(),
                onStarred = nav.routeToStarred(),
                onLists = { nav.navigate("chat-lists") },
                onCommunities = { nav.navigate("communities") },
                onLabels = SettingsLabelsNavigation(nav),
            )
        }
        // The arguments come from storefrontRouteArguments, which has to match the
        // ROUTE_STOREFRONT pattern.
        composable(ROUTE_STOREFRONT, arguments = storefrontRouteArguments) { entry ->
            StorefrontRoute(c, nav).invoke(this, entry)
        }
        // The listing screen also gets the context, alongside the container and controller.
        composable("listing/{uuid}", arguments = listOf(navArgument("uuid") { type = NavType.StringType })) { entry ->
            ListingDetailRoute(c, nav, context).invoke(this, entry)
        }
        composable("affiliates") { entry ->
            AffiliatesRoute(c, nav).invoke(this, entry)
        }
        composable("affiliates-started") { entry ->
            AffiliatesLockedRoute(c, nav).invoke(this, entry)
        }
        composable("performance-bonus") { entry ->
            PerformanceBonusRoute(c, nav).invoke(this, entry)
        }
        composable("market-policy") {
            com.qualeno.messenger.ui.market.MarketPolicyScreen(onBack = { nav.popBackStack() })
        }
        composable("broadcast-policy") {
            com.qualeno.messenger.ui.market.BroadcastPolicyScreen(onBack = { nav.popBackStack() })
        }
        composable("public-rooms") { entry ->
            PublicRoomsRoute(c, nav).invoke(this, entry)
        }
        // slug has no declared argument, so Navigation reads it as a string.
        composable("public-rooms/{slug}") { entry ->
            PublicRoomsSlugRoute(c, nav).invoke(this, entry)
        }
        // Linked devices uses the token store and the API in addition to the features repository.
        composable("linked-devices") {
            com.qualeno.messenger.ui.features.LinkedDevicesScreen(
                features = c.featuresRepository,
                tokenStore = c.tokenStore,
                api = c.api,
                onBack = { nav.popBackStack() },
            )
        }
    }
}
