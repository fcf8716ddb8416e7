/*
 * Composes the signed-in home screen from a few state holders: a saveable tab index and overlay,
 * plus the remembered portal spec, market hub mode, tools kind and flags. When an overlay is set,
 * it replaces the whole Scaffold; otherwise the bottom bar and the screen for the current tab are
 * drawn. Callbacks handed to child screens write these holders, through selectTab, openServicesHub
 * and setOverlay or through callable classes such as CloseOverlayAndSelectAppsTab, and the next
 * recomposition draws the new screen. Side effects run in LaunchedEffect blocks: app warm-up, hub
 * deep links, staff links and realtime incoming calls, with presentIncomingRing deciding whether a
 * ring is shown.
 */
package com.qualeno.messenger.ui.home

import android.util.Log
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.qualeno.messenger.AppContainer
import com.qualeno.messenger.apps.PartnerPortalSpec
import com.qualeno.messenger.call.IncomingCallInbox
import com.qualeno.messenger.ui.account.MeAccountScreen
import com.qualeno.messenger.ui.social.FriendsScreen
import com.qualeno.messenger.ui.social.PublicRoomsScreen
import com.qualeno.messenger.ui.call.CallsTab
import com.qualeno.messenger.ui.chat.ChatListScreen
import com.qualeno.messenger.ui.features.CommunitiesScreen
import com.qualeno.messenger.ui.tools.ToolsKind
import com.qualeno.messenger.ui.tools.ToolsScreen
import com.qualeno.messenger.ui.seller.MyShopScreen
import com.qualeno.messenger.ui.seller.ServiceVenueGalleryToolsScreen
import com.qualeno.messenger.ui.market.MarketScreen
import com.qualeno.messenger.ui.market.RfqTab
import com.qualeno.messenger.ui.services.ServicesHubScreen
import com.qualeno.messenger.ui.market.MhbCartOverlay
import com.qualeno.messenger.ui.tvbox.TvBoxScreen

/**
 * The signed-in home: a bottom bar (Chat, Rooms, Services, Vault, Settings) over the tabs of
 * [HomeTabs], plus the full-screen overlays of [HomeOverlay].
 */
@Composable
fun HomeShell(
    container: AppContainer,
    hubDeepLink: String?,
    onHubDeepLinkConsumed: () -> Unit,
    openPublicRooms: () -> Unit,
    openSellerOrders: () -> Unit,
    openCreateGroup: () -> Unit,
    openCommunities: () -> Unit,
    openCommunityStorefront: (communityUuid: String, title: String) -> Unit,
    onOpenListing: (uuid: String) -> Unit,
    openStatusCompose: () -> Unit,
    openAbout: () -> Unit,
    openContactsHub: () -> Unit,
    openLinkedDevices: () -> Unit,
    openProfile: () -> Unit,
    openSavedMessages: () -> Unit,
    openHelp: () -> Unit,
    joinMarketHub: () -> Unit,
    openEditAbout: () -> Unit,
    openUsername: () -> Unit,
    openSettings: () -> Unit,
    openChatSettings: () -> Unit,
    openSellerCustomers: () -> Unit,
    openBroadcastPolicy: () -> Unit,
    openBroadcasts: () -> Unit,
    openNewChat: () -> Unit,
    openGeminiPlans: () -> Unit,
    openCallSettings: () -> Unit,
    openBroadcastPlans: () -> Unit,
    openMarketPolicy: () -> Unit,
    openQrContact: () -> Unit,
    openFriends: () -> Unit,
    openBuyerOrders: () -> Unit,
    openSellerInsights: () -> Unit,
    openAffiliates: () -> Unit,
    openSecurityHistory: () -> Unit,
    openAffiliatesStarted: () -> Unit,
    openPerformanceBonus: () -> Unit,
    openChatLists: () -> Unit,
    openLabels: () -> Unit,
    openAccountSettings: () -> Unit,
    onStartOutgoingCall: (conversationUuid: String, title: String, mediaMode: String, peerUserId: Long?) -> Unit,
    onOpenIncomingCall: (callUuid: String, title: String, mediaMode: String) -> Unit,
    onOpenChannel: () -> Unit,
    onOpenChannelThread: (channelUuid: String, title: String) -> Unit,
    onOpenChat: (uuid: String, title: String, type: String, kind: String?) -> Unit,
    openNotificationAndRingtoneSettings: () -> Unit,
    openMediaLibrary: () -> Unit,
    openBackupExportImportCard: () -> Unit,
    onSignOut: () -> Unit,
    servicesStaffUuid: String? = null,
    onServicesStaffConsumed: () -> Unit = {},
) {
    val context = LocalContext.current
    // homeLifecycle is handed to homeShellRealtimeCall with each realtime event, so the current
    // lifecycle state can be checked when an event arrives.
    val homeLifecycle = LocalLifecycleOwner.current
    // tab and overlay use rememberSaveable, so they are restored after a configuration change or
    // process recreation; home starts on the chats tab with no overlay.
    val tab = rememberSaveable { mutableIntStateOf(HomeTabs.CHATS) }
    val overlay = rememberSaveable { mutableStateOf(HomeOverlay.None) }
    // These holders use plain remember and are not saved, so after recreation they go back to
    // these starting values while tab and overlay keep their restored ones.
    val inAppPortal = remember { mutableStateOf<PartnerPortalSpec?>(null) }
    val marketHubMode = remember { mutableStateOf("market") }
    val toolsKind = remember { mutableStateOf(ToolsKind.Planner) }
    // showShopByMarketChooser is only handed to AppServiceActionHandler here; nothing in this
    // function reads it.
    val showShopByMarketChooser = remember { mutableStateOf(false) }
    // appsWarming starts true, so the apps dashboard shows its warming state from the first frame
    // until the warm-up effect below ends.
    val appsWarming = remember { mutableStateOf(true) }
    // The first-day guide shows when the stored flag says it is not done; onDismiss here only
    // hides it for this composition and writes no preference itself.
    val showDay1Guide = remember { mutableStateOf(!container.settingsPrefs.day1GuideDone) }
    // collectAsState turns both flows into state, so the shell recomposes with each new
    // connectivity value or flag map and passes them down to the tabs.
    val isOnline by container.connectivity.online.collectAsState()
    val flagStates by container.appsFlagsRepository.flags.collectAsState()

    // Apps flags and the rooms catalogue are fetched once when home opens; the Apps tab shows
    // "Warming Rooms…" until that ends.
    LaunchedEffect(Unit) { homeShellWarmApps(container, appsWarming) }

    // A hub deep link opens its tab once, then is handed back so it does not fire again.
    LaunchedEffect(hubDeepLink) {
        // A null link does nothing and is not reported back; once the caller clears a handled
        // link, this effect restarts with null and returns here.
        if (hubDeepLink == null) return@LaunchedEffect
        // Each recognised hub maps to one navigation write. APPS, ACCOUNT and ROOMS select their
        // tab, while MARKET, RFQ and SERVICES open the hub tab in the matching mode. For example,
        // RFQ sets marketHubMode to "rfq" and tab to MARKET_HUB, so RfqTab is drawn.
        when (HubDeepLink.extract(hubDeepLink)) {
            HubDeepLink.APPS -> selectTab(tab, overlay, inAppPortal, HomeTabs.APPS)
            HubDeepLink.MARKET -> openServicesHub(marketHubMode, tab, overlay, inAppPortal, "market")
            HubDeepLink.RFQ -> openServicesHub(marketHubMode, tab, overlay, inAppPortal, "rfq")
            HubDeepLink.SERVICES -> openServicesHub(marketHubMode, tab, overlay, inAppPortal, "services")
            HubDeepLink.ACCOUNT -> selectTab(tab, overlay, inAppPortal, HomeTabs.ACCOUNT)
            HubDeepLink.ROOMS -> selectTab(tab, overlay, inAppPortal, HomeTabs.ROOMS)
        }
        // This runs after the when, so the link is reported as consumed whichever branch ran.
        onHubDeepLinkConsumed()
    }

    // A provider to open in the services hub (staff link, or a chat's "Book again"): the hub opens on
    // its profile; the link is handed back so it does not fire again.
    val servicesStaff = remember { mutableStateOf<String?>(null) }
    // This follows the hub link pattern: each new uuid restarts the effect, and null returns at
    // once without calling the consumed callback.
    LaunchedEffect(servicesStaffUuid) {
        if (servicesStaffUuid == null) return@LaunchedEffect
        // The uuid is stored before the hub opens, so the ServicesHubScreen composed under the hub
        // tab in "services" mode receives it as initialStaffUuid.
        servicesStaff.value = servicesStaffUuid
        openServicesHub(marketHubMode, tab, overlay, inAppPortal, "services")
        onServicesStaffConsumed()
    }
    // The scope is tied to HomeShell's composition, so coroutines launched in it by the staff
    // callbacks are cancelled when home leaves composition.
    val homeScope = rememberCoroutineScope()
    // remember with no keys builds both callbacks once, and they keep the scope, container and
    // onOpenChat or onStartOutgoingCall of the first composition. The hub-tab and services-tab
    // ServicesHubScreen share these same two objects.
    val onMessageStaff = remember { homeShellMessageStaffLaunch(homeScope, container, onOpenChat) }
    val onStartCallStaff = remember { HomeShellCallStaff(homeScope, container, onStartOutgoingCall) }

    // Incoming calls announced over the realtime socket open the incoming-call screen.
    LaunchedEffect(container) {
        // The effect is keyed on container, so collection runs for as long as home is composed and
        // restarts only if a different container is passed. Each event goes to
        // homeShellRealtimeCall together with the home lifecycle owner.
        container.realtimeHub.events.collect { event ->
            homeShellRealtimeCall(event, homeLifecycle, onOpenIncomingCall)
        }
    }

    // Back closes an open overlay before it leaves home.
    BackHandler(enabled = overlay.value != HomeOverlay.None, onBack = remember { HomeShellOverlayReset(overlay) })

    // An overlay takes the whole screen in place of the Scaffold, so the bottom bar is hidden. Tab
    // keeps its value underneath, and an overlay closed without a tab write shows that same tab
    // again; close callbacks built on CloseOverlayAndSelectAppsTab move to the apps tab instead.
    if (overlay.value != HomeOverlay.None) {
        // Each remember here sits inside its own branch, so it is held only while that overlay is
        // shown and is built afresh the next time the overlay opens.
        when (overlay.value) {
            HomeOverlay.CloudStorage -> com.qualeno.messenger.ui.settings.QualeNoCloudScreen(
                api = container.api,
                onBack = remember { HomeShellOverlayReset(overlay) },
                onOpenMediaLibrary = openMediaLibrary,
                onBackup = openBackupExportImportCard,
            )
            // The Shop overlay is opened from the chat list, the Me tab, the photo gallery and the
            // shop portal. Its market hub link opens as a group chat with no kind.
            HomeOverlay.Shop -> MyShopScreen(
                commerce = container.commerceRepository,
                social = container.socialRepository,
                chat = container.chatRepository,
                onBack = remember { HomeShellOverlayReset(overlay) },
                onOpenOrders = openSellerOrders,
                onOpenCustomers = openSellerCustomers,
                onOpenInsights = openSellerInsights,
                onCatalogPublished = remember { NotifyCatalogPublished(container) },
                onOpenMarketHub = { uuid, title -> onOpenChat(uuid, title, "group", null) },
            )
            // The market screen's cart action reaches this overlay through OpenMarketCart.
            HomeOverlay.MarketCart -> MhbCartOverlay(
                commerce = container.commerceRepository,
                onClose = remember { HomeShellOverlayReset(overlay) },
                // The cart closes on a checkout, so its report is a toast over home.
                onCheckoutDone = { Toast.makeText(context, it, Toast.LENGTH_SHORT).show() },
            )
            HomeOverlay.TvBox -> TvBoxScreen(onBack = remember { HomeShellOverlayReset(overlay) })
            // The dashboard's "Photo gallery · Shop photos": the shop's venue gallery.
            HomeOverlay.PhotoGallery -> ServiceVenueGalleryToolsScreen(
                commerce = container.commerceRepository,
                onBack = remember { CloseOverlayAndSelectAppsTab(overlay, tab) },
                onOpenMyShop = remember { { setOverlay(overlay, HomeOverlay.Shop) } },
            )
            // Education AI (the education portal's secondary button); its rooms chip opens the Rooms tab.
            HomeOverlay.EducationAi -> com.qualeno.messenger.ui.education.EducationAiOverlay(
                educationAi = container.educationAiRepository,
                onBack = remember { HomeShellOverlayReset(overlay) },
                onOpenEducationRooms = remember { SelectRoomsTab(tab, overlay, inAppPortal) },
            )
            // A partner portal (AppServiceActionHandler sets inAppPortal); the humsafer, experts and
            // education portals' secondary button opens their QualeNo screen, the shop portal's the
            // market hub (its primary My shop).
            HomeOverlay.InAppPortal -> inAppPortal.value?.let { spec ->
                com.qualeno.messenger.ui.apps.InAppPortalScreen(
                    spec = spec,
                    onBack = remember { homeShellSelectAppsTab(tab, overlay, inAppPortal) },
                    onPrimaryCta = if (spec.id == "shop") ({ overlay.value = HomeOverlay.Shop }) else null,
                    onSecondaryCta = when (spec.id) {
                        "shop" -> OpenMarketHub(marketHubMode, tab, overlay, inAppPortal)
                        "humsafer" -> ClearPortalAndOpenHumsafer(inAppPortal, overlay)
                        "experts" -> ClearPortalAndOpenExperts(inAppPortal, overlay)
                        "education" -> ({ overlay.value = HomeOverlay.EducationAi })
                        else -> null
                    },
                    // The education portal's own label ("Open in browser") would not say where this leads.
                    primaryCtaLabel = if (spec.id == "education") "Retry" else null,
                    secondaryCtaLabel = if (spec.id == "education") "Education AI" else null,
                )
            }
            // Humsafer, Experts and CloneMaster go back through CloseOverlayAndSelectAppsTab, so
            // closing them lands on the apps tab rather than the previous one. A Humsafer chat
            // opens as a direct chat.
            HomeOverlay.Humsafer -> com.qualeno.messenger.ui.apps.HumsaferScreen(
                api = container.api,
                onBack = remember { CloseOverlayAndSelectAppsTab(overlay, tab) },
                onOpenChat = { uuid, title -> onOpenChat(uuid, title, "direct", null) },
            )
            // An expert opens on its profile in the services hub, as a staff link does.
            HomeOverlay.Experts -> com.qualeno.messenger.ui.apps.ExpertsScreen(
                api = container.api,
                tokenStore = container.tokenStore,
                onBack = remember { CloseOverlayAndSelectAppsTab(overlay, tab) },
                onOpenStaff = { uuid, _ ->
                    servicesStaff.value = uuid
                    openServicesHub(marketHubMode, tab, overlay, inAppPortal, "services")
                },
            )
            // After CloneMaster, any other overlay value draws only an empty full-size box.
            HomeOverlay.CloneMaster -> CloneMasterScreen(onBack = remember { CloseOverlayAndSelectAppsTab(overlay, tab) })
            else -> Box(Modifier.fillMaxSize())
        }
    } else {
        // The Scaffold's inner padding is applied to the content Box, so tab screens are not drawn
        // under the navigation bar.
        Scaffold(
            bottomBar = {
                NavigationBar {
                    HomeShellNavigationBarItems(tab, overlay, inAppPortal)
                }
            },
        ) { padding ->
            Box(Modifier.fillMaxSize().padding(padding)) {
                // Each tab constant has one screen, and an index with no branch draws an empty
                // box. The Communities, Updates and Friends tabs, like the services hub under
                // MARKET_HUB, return to chats through SelectChatsTab. The Account and Tools tabs
                // go back to the apps tab through BackToAppsTab.
                when (tab.intValue) {
                    HomeTabs.ACCOUNT -> AccountKhataScreen(
                        onBack = remember { BackToAppsTab(overlay, tab) },
                        isOnline = isOnline,
                    )
                    // The action handler is remembered once and holds the state objects
                    // themselves, not their values. Its later writes to tab, overlay, portal, hub
                    // mode, chooser flag and tools kind therefore still drive this shell.
                    HomeTabs.APPS -> AppServicesDashboardScreen(
                        onOpen = remember {
                            AppServiceActionHandler(
                                context = context,
                                onNewGroup = openCreateGroup,
                                onOpenChannels = onOpenChannel,
                                // Routes as MessengerNavContent maps them: "buyer-orders", "about",
                                // "plans", "performance-bonus", "affiliates-started".
                                onOpenBuyerOrders = openBuyerOrders,
                                onOpenAbout = openAbout,
                                onOpenBroadcastPlans = openBroadcastPlans,
                                onOpenPerformanceBonus = openPerformanceBonus,
                                onOpenAffiliatesStarted = openAffiliatesStarted,
                                marketHubMode = marketHubMode,
                                tab = tab,
                                overlay = overlay,
                                inAppPortal = inAppPortal,
                                showShopByMarketChooser = showShopByMarketChooser,
                                toolsKind = toolsKind,
                            )
                        },
                        isOnline = isOnline,
                        warming = appsWarming.value,
                        flagStates = flagStates,
                    )
                    // In the chat list, the settings entry selects the Me tab, and the rooms and
                    // friends entries select those tabs, instead of calling route callbacks.
                    HomeTabs.CHATS -> ChatListScreen(
                        chat = container.chatRepository,
                        auth = container.authRepository,
                        myUserId = container.tokenStore.userId,
                        isOnline = isOnline,
                        onOpenChat = onOpenChat,
                        onNewChat = openNewChat,
                        onLogout = onSignOut,
                        onOpenAbout = openAbout,
                        onOpenStarred = openSavedMessages,
                        onOpenSettings = remember { SelectMeTab(tab, overlay, inAppPortal) },
                        onNewGroup = openCreateGroup,
                        onOpenBroadcasts = openBroadcasts,
                        onCommunities = openCommunities,
                        onOpenStatus = openStatusCompose,
                        onOpenPublicRooms = remember { SelectRoomsTab(tab, overlay, inAppPortal) },
                        onOpenFriends = remember { SelectFriendsTab(tab, overlay, inAppPortal) },
                        onOpenContacts = openContactsHub,
                        onMyShop = remember { { setOverlay(overlay, HomeOverlay.Shop) } },
                        onOpenChatLists = openChatLists,
                    )
                    // The Me tab opens the shop as an overlay, and calls, rooms and updates as
                    // tabs; most of its other entries call the route callbacks passed into
                    // HomeShell.
                    HomeTabs.ME -> MeAccountScreen(
                        auth = container.authRepository,
                        commerce = container.commerceRepository,
                        onLogout = onSignOut,
                        onOpenShop = remember { { setOverlay(overlay, HomeOverlay.Shop) } },
                        onOpenMarketHub = joinMarketHub,
                        onOpenBuyerOrders = openBuyerOrders,
                        onOpenAffiliates = openAffiliates,
                        onOpenPerformanceBonus = openPerformanceBonus,
                        onOpenAbout = openAbout,
                        onOpenContacts = openContactsHub,
                        onOpenPublicRooms = remember { SelectRoomsTab(tab, overlay, inAppPortal) },
                        onOpenFriends = openFriends,
                        onOpenCalls = remember { SelectCallsTab(tab, overlay, inAppPortal) },
                        onOpenCallSettings = openCallSettings,
                        onOpenChatSettings = openChatSettings,
                        onOpenUpdates = remember { SelectUpdatesTab(tab, overlay, inAppPortal) },
                        onOpenCommunities = openCommunities,
                        onOpenStarred = openSavedMessages,
                        onOpenLists = openChatLists,
                        onOpenLabels = openLabels,
                        onOpenBroadcasts = openBroadcasts,
                        onOpenBroadcastPlans = openBroadcastPlans,
                        onOpenPolicy = openBroadcastPolicy,
                        onOpenSecurityHistory = openSecurityHistory,
                        onOpenSettings = openSettings,
                        onOpenNotifications = openNotificationAndRingtoneSettings,
                        onEditAbout = openEditAbout,
                        onEditProfile = openProfile,
                        onClaimUsername = openUsername,
                        onOpenQrContact = openQrContact,
                        flagStates = flagStates,
                    )
                    // The apps dashboard's "Community" selects this tab (AppServiceActionHandler).
                    HomeTabs.COMMUNITIES -> CommunitiesScreen(
                        repository = container.featuresRepository,
                        chatRepository = container.chatRepository,
                        onBack = remember { SelectChatsTab(tab, overlay, inAppPortal) },
                        onOpenChat = { uuid, title, type -> onOpenChat(uuid, title, type, null) },
                    )
                    // The apps dashboard's "Updates" selects this tab (AppServiceActionHandler).
                    HomeTabs.UPDATES -> UpdatesTabScreen(
                        statuses = container.statusRepository,
                        channels = container.channelRepository,
                        onBack = remember { SelectChatsTab(tab, overlay, inAppPortal) },
                        onOpenFullStatus = openStatusCompose,
                        onOpenChannels = onOpenChannel,
                        onOpenChannel = { uuid, title -> onOpenChannelThread(uuid, title) },
                        onOpenChannelPost = { uuid, _, title -> onOpenChannelThread(uuid, title) },
                    )
                    // Chats opened from the calls tab pass no kind. Outgoing calls forward all
                    // four arguments unchanged, and a joined call reuses the incoming-call
                    // callback.
                    HomeTabs.CALLS -> CallsTab(
                        calls = container.callRepository,
                        chat = container.chatRepository,
                        callPrefs = container.settingsPrefs,
                        myUserId = container.tokenStore.userId,
                        onOpenChat = { uuid, title, type -> onOpenChat(uuid, title, type, null) },
                        onStartCall = { conv, title, mode, peer -> onStartOutgoingCall(conv, title, mode, peer) },
                        onJoinedCall = onOpenIncomingCall,
                        onOpenContacts = openContactsHub,
                        onOpenCallSettings = openCallSettings,
                    )
                    // A room opens as a group chat titled "Room", with no kind.
                    HomeTabs.ROOMS -> PublicRoomsScreen(
                        social = container.socialRepository,
                        repository = container.chatRepository,
                        onOpenRoom = { uuid -> onOpenChat(uuid, "Room", "group", null) },
                        onOpenChat = { uuid, title, type -> onOpenChat(uuid, title, type, null) },
                    )
                    // Storefronts open here through the same community storefront route that the
                    // market screen uses.
                    HomeTabs.FRIENDS -> FriendsScreen(
                        social = container.socialRepository,
                        onOpenChat = { uuid, title, type -> onOpenChat(uuid, title, type, null) },
                        onOpenContacts = openContactsHub,
                        onBack = remember { SelectChatsTab(tab, overlay, inAppPortal) },
                        onOpenStorefront = openCommunityStorefront,
                    )
                    // The market hub tab: RfqTab in mode "rfq"; MarketScreen in the other modes.
                    HomeTabs.MARKET_HUB -> if (marketHubMode.value == "rfq") {
                        RfqTab(
                            commerce = container.commerceRepository,
                            chat = container.chatRepository,
                            myUserId = container.tokenStore.userId,
                            onOpenChat = { uuid, title, type -> onOpenChat(uuid, title, type, null) },
                        )
                    } else if (marketHubMode.value == "market") {
                        MarketScreen(
                            commerce = container.commerceRepository,
                            tokenStore = container.tokenStore,
                            onOpenListing = onOpenListing,
                            onOpenStorefront = openCommunityStorefront,
                            onOpenCart = remember { OpenMarketCart(overlay) },
                            onOpenPolicy = openMarketPolicy,
                        )
                    } else {
                        // This branch is reached for any mode other than "rfq" and "market", such
                        // as "services". Of the two ServicesHubScreen calls, only this one is
                        // given initialStaffUuid and an onClose, which returns to chats.
                        ServicesHubScreen(
                            commerce = container.commerceRepository,
                            chat = container.chatRepository,
                            social = container.socialRepository,
                            tokenStore = container.tokenStore,
                            initialStaffUuid = servicesStaff.value,
                            onClose = remember { SelectChatsTab(tab, overlay, inAppPortal) },
                            onMessageStaff = onMessageStaff,
                            onStartCallStaff = onStartCallStaff,
                        )
                    }
                    // The services hub tab.
                    HomeTabs.SERVICES -> ServicesHubScreen(
                        commerce = container.commerceRepository,
                        chat = container.chatRepository,
                        social = container.socialRepository,
                        tokenStore = container.tokenStore,
                        onMessageStaff = onMessageStaff,
                        onStartCallStaff = onStartCallStaff,
                    )
                    // The tools screen for toolsKind; back goes to the apps tab.
                    HomeTabs.TOOLS -> ToolsScreen(
                        container = container,
                        kind = toolsKind,
                        onBack = remember { BackToAppsTab(overlay, tab) },
                    )
                    else -> Box(Modifier.fillMaxSize())
                }
            }
        }
    }

    // The guide is drawn after the if/else, so it appears over whichever overlay or tab is
    // showing. Its market and rooms actions use the same navigation writes as the tabs.
    if (showDay1Guide.value) {
        Day1GuideDialog(
            prefs = container.settingsPrefs,
            tokenStore = container.tokenStore,
            onDismiss = { showDay1Guide.value = false },
            onOpenMarket = remember { OpenMarketHub(marketHubMode, tab, overlay, inAppPortal) },
            onOpenRooms = remember { SelectRoomsTab(tab, overlay, inAppPortal) },
        )
    }
}

/** Switches to tab [index]; any overlay is closed and the in-app portal dropped first. */
internal fun selectTab(
    tab: MutableIntState,
    overlay: MutableState<HomeOverlay>,
    inAppPortal: MutableState<PartnerPortalSpec?>,
    index: Int,
) {
    // For example, from an open partner portal, selectTab(..., HomeTabs.ROOMS) leaves overlay
    // None, inAppPortal null and tab ROOMS. The Scaffold then returns with the rooms screen, and
    // the old portal spec does not carry over to a later InAppPortal overlay.
    overlay.value = HomeOverlay.None
    inAppPortal.value = null
    tab.intValue = index
}

/** Opens the market hub tab in [mode] ("market", "rfq" or "services"). */
internal fun openServicesHub(
    marketHubMode: MutableState<String>,
    tab: MutableIntState,
    overlay: MutableState<HomeOverlay>,
    inAppPortal: MutableState<PartnerPortalSpec?>,
    mode: String,
) {
    // The mode is written before the tab so that the hub tab reads the new mode. For example, mode
    // "services" makes the MARKET_HUB branch draw ServicesHubScreen, and any mode other than "rfq"
    // or "market" lands there too.
    marketHubMode.value = mode
    selectTab(tab, overlay, inAppPortal, HomeTabs.MARKET_HUB)
}

/**
 * Unlike selectTab, this writes only the overlay, so tab and inAppPortal stay as they are and the
 * same tab shows again once the overlay is cleared.
 */
internal fun setOverlay(overlay: MutableState<HomeOverlay>, value: HomeOverlay) {
    overlay.value = value
}

/**
 * This is a plain tab write: overlay and portal are left as they are, so an open overlay keeps
 * covering the new tab.
 */
internal fun setTab(tab: MutableIntState, index: Int) {
    tab.intValue = index
}

/** The Shop overlay opens in this mode ("manage", "register", "add_listing"). */
internal fun setShopStartMode(shopStartMode: MutableState<in String>, mode: String) {
    // The "in String" projection accepts a String? holder, such as the one in
    // ClearPortalAndManageShop, while still allowing only a non-null mode to be written.
    shopStartMode.value = mode
}

/**
 * appsWarming is the same holder that HomeShell passes, as its value, to the apps dashboard's
 * warming parameter.
 */
internal fun writeAppsWarming(appsWarming: MutableState<Boolean>, value: Boolean) {
    appsWarming.value = value
}

internal fun readMarketRefreshKey(marketRefreshKey: MutableIntState): Int = marketRefreshKey.intValue

internal fun writeMarketRefreshKey(marketRefreshKey: MutableIntState, value: Int) {
    marketRefreshKey.intValue = value
}

/**
 * Opens the incoming-call screen for a ring, once per call: only while home is at least started
 * (in the background the push notification rings instead), and not again for a call that
 * [IncomingCallInbox] saw in the last seconds.
 */
internal fun presentIncomingRing(
    host: LifecycleOwner,
    onIncomingCall: (String, String, String) -> Unit,
    uuid: String,
    title: String,
    mediaMode: String,
    openSource: String,
) {
    // A ring that arrives while home is only created or stopped returns here without being marked,
    // so the same call can still open if it rings again once home is started.
    if (!host.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) return
    if (IncomingCallInbox.wasRecentlyPresented(uuid)) return
    // The call is marked before the callback runs, so a second event for the same uuid that
    // arrives while the screen is opening is dropped by the check above.
    IncomingCallInbox.markPresented(uuid)
    // openSource appears only in this log line; it does not change which screen opens.
    Log.i("HomeShell", "incoming ring uuid=$uuid mode=$mediaMode source=$openSource")
    onIncomingCall(uuid, title, mediaMode)
}
