/*
 * Builds the account tab as one Compose screen. It loads the signed-in profile, the seller's
 * business and shop insights, then lays out a long scrolling list of rows that hand off to the
 * caller's callbacks. All state lives in remembered MutableState holders inside MeAccountScreen,
 * and setVisibility is handed some of those holders so it can write them from a coroutine.
 * Loading, logout, deactivation and deletion share one loading flag, which disables the account
 * buttons and blocks dialog dismissal while any of them runs. Error strings pass through
 * isHardServerBanner, which turns server failures into a muted notice instead of the red error
 * line.
 */
package com.qualeno.messenger.ui.account

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.automirrored.filled.HelpOutline
import androidx.compose.material.icons.automirrored.filled.Label
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.automirrored.filled.ReceiptLong
import androidx.compose.material.icons.filled.BroadcastOnPersonal
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.Contacts
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Forum
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.ShoppingBag
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Store
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material.icons.filled.TipsAndUpdates
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.apps.AppsFeatureFlags
import com.qualeno.messenger.apps.AppsFlagState
import com.qualeno.messenger.data.AuthRepository
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.MessengerUserDto
import com.qualeno.messenger.data.api.ShopInsightsSummaryDto
import com.qualeno.messenger.ui.features.setError
import com.qualeno.messenger.ui.settings.SettingsDivider
import com.qualeno.messenger.ui.settings.SettingsNavRow
import com.qualeno.messenger.ui.settings.SettingsSectionLabel
import com.qualeno.messenger.ui.util.ProfileShare
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Most callbacks default to doing nothing, and onRegisterMarket and onAddListing default to
 * onOpenShop, so a caller that passes only the repositories, onLogout, onOpenShop and onOpenAbout
 * still gets a screen whose other rows are inert. flagStates decides which optional rows and
 * values appear, with the default map coming from AppsFeatureFlags.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MeAccountScreen(
    auth: AuthRepository,
    commerce: CommerceRepository,
    onLogout: () -> Unit,
    onOpenShop: () -> Unit,
    onRegisterMarket: () -> Unit = onOpenShop,
    onAddListing: () -> Unit = onOpenShop,
    onOpenMarketHub: () -> Unit = {},
    onOpenBuyerOrders: () -> Unit = {},
    onOpenAffiliates: () -> Unit = {},
    onOpenPerformanceBonus: () -> Unit = {},
    onOpenAbout: () -> Unit,
    onOpenContacts: () -> Unit = {},
    onOpenPublicRooms: () -> Unit = {},
    onOpenFriends: () -> Unit = {},
    onOpenCalls: () -> Unit = {},
    onOpenCallSettings: () -> Unit = {},
    onOpenChatSettings: () -> Unit = {},
    onOpenUpdates: () -> Unit = {},
    onOpenCommunities: () -> Unit = {},
    onOpenStarred: () -> Unit = {},
    onOpenLists: () -> Unit = {},
    onOpenLabels: () -> Unit = {},
    onOpenBroadcasts: () -> Unit = {},
    onOpenBroadcastPlans: () -> Unit = {},
    onOpenPolicy: () -> Unit = {},
    onOpenSecurityHistory: () -> Unit = {},
    onOpenSettings: () -> Unit = {},
    onOpenNotifications: () -> Unit = {},
    onEditAbout: () -> Unit = {},
    onEditProfile: () -> Unit = {},
    onClaimUsername: () -> Unit = {},
    onOpenQrContact: () -> Unit = {},
    flagStates: Map<String, AppsFlagState> = AppsFeatureFlags.playFreezeDefaults,
) {
    // Starts true, so the first frame shows the top progress bar and the account buttons stay
    // disabled until the first load finishes. The refresh effect, logout, deactivate and delete
    // each set it again.
    var loading by remember { mutableStateOf(true) }
    // Holders like this one are kept as MutableState objects as well as delegates. setVisibility
    // needs the holder itself to write the user, error, notice, visibility and saving flag after
    // its request returns.
    val userState = remember { mutableStateOf<MessengerUserDto?>(null) }
    var user by userState
    val errorState = remember { mutableStateOf<String?>(null) }
    var error by errorState
    val softInfoState = remember { mutableStateOf<String?>(null) }
    var softInfo by softInfoState
    // Taken from the profile's isSeller flag and forced true when myBusiness returns a business.
    // It decides the Register row, the Catalogue and Business profile subtitles, where Business
    // profile leads, and whether shop insights are fetched.
    var isSeller by remember { mutableStateOf(false) }
    // Holds only "public" or "private", as produced by visibilityFromUser. The Account section's
    // toggle reads it to pick both its subtitle and the next value to request.
    val profileVisibilityState = remember { mutableStateOf("private") }
    var profileVisibility by profileVisibilityState
    var claimDialog by remember { mutableStateOf(false) }
    var metaInfoDialog by remember { mutableStateOf(false) }
    // Written by the Share invite tip card around its coroutine.
    var shareBusy by remember { mutableStateOf(false) }
    var toolsMenuOpen by remember { mutableStateOf(false) }
    val visibilitySavingState = remember { mutableStateOf(false) }
    var visibilitySaving by visibilitySavingState
    // Filled only from the displayName of the business that myBusiness returns. It feeds the
    // Catalogue subtitle.
    var sellerName by remember { mutableStateOf<String?>(null) }
    // Summary for the Business overview cards; null shows dashes in every card.
    var perfSummary by remember { mutableStateOf<ShopInsightsSummaryDto?>(null) }
    // Counter whose only job is to key the load effect. Retry adds one, which cancels and restarts
    // the effect and re-runs the whole load.
    var refreshNonce by remember { mutableStateOf(0) }
    var confirmDeactivate by remember { mutableStateOf(false) }
    // Two-stage delete flow: 0 shows no dialog, 1 shows the warning, and 2 shows the typed
    // confirmation. Continue moves 1 to 2, and every cancel or dismissal returns to 0.
    var deleteDialogStep by remember { mutableStateOf(0) }
    var deleteConfirmText by remember { mutableStateOf("") }
    var deleteConfirmError by remember { mutableStateOf<String?>(null) }
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Read once per entry to the screen, since this remember has no keys. These cached values are
    // used only when the server profile has no usable field.
    val hints = remember { auth.cachedMeHints() }

    // A row is shown only when its flag resolves to ON; any other state the lookup returns hides
    // it. Orders count as on when either "me.orders" or "apps.my_orders" is ON.
    val toolRegisterOn = AppsFeatureFlags.state(flagStates, "me.register_market") == AppsFlagState.ON
    val toolOrdersOn = AppsFeatureFlags.state(flagStates, "me.orders") == AppsFlagState.ON ||
        AppsFeatureFlags.state(flagStates, "apps.my_orders") == AppsFlagState.ON
    val toolMarketOn = AppsFeatureFlags.state(flagStates, "apps.market") == AppsFlagState.ON

    // Runs on first composition and again whenever refreshNonce changes. The three requests run
    // one after another, so the insights step sees the isSeller value left by both the profile and
    // the business lookup.
    LaunchedEffect(refreshNonce) {
        loading = true
        // Clears both kinds of message first, so a successful retry leaves neither the error line
        // nor the Retry button.
        error = null
        softInfo = null
        // A failure leaves the previous user in place, so a retry that fails still shows the last
        // loaded name and its letter.
        runCatching { auth.me() }
            .onSuccess { dto ->
                user = dto
                // Only an explicit true counts. Null or false leaves the user a non-seller unless
                // the business lookup below finds a shop.
                isSeller = dto.isSeller == true
                profileVisibility = visibilityFromUser(dto.visibility)
            }
            .onFailure { e ->
                val msg = ApiError.message(e)
                // Server-side failures become the muted notice, and any other message becomes the
                // red error text; only one of the two is ever set here.
                if (msg.isHardServerBanner()) {
                    softInfo = "Profile details unavailable right now — Retry. Cached name shown if any."
                    error = null
                } else {
                    error = msg
                }
            }
        // Failures here are swallowed because there is no onFailure branch. The messages set above
        // are untouched, and a missing business leaves isSeller as the profile said.
        runCatching { commerce.myBusiness() }
            .onSuccess { biz ->
                if (biz != null) {
                    isSeller = true
                    sellerName = biz.displayName
                }
            }
        // Insights are fetched only for sellers. A failed call keeps the previous summary, while a
        // null response or null summary clears it, so the overview cards fall back to dashes.
        if (isSeller) {
            runCatching { commerce.shopInsights() }
                .onSuccess { perfSummary = it?.summary }
        }
        // Cleared only after all three steps, so the account buttons and the bottom progress bar
        // wait for the slowest request.
        loading = false
    }

    // Best available label: server profile first, then cached hints.
    val dto = user
    // Recomputed when the user or loading changes. Each candidate is skipped when blank, server
    // fields come before cached hints, and usernames get an "@" prefix. With no profile and a
    // cached username "shop1", the label is "@shop1". With nothing at all, it reads "Loading…"
    // while loading and "Set up profile" afterwards.
    val displayName = remember(dto, loading) {
        dto?.name?.takeIf { it.isNotBlank() }
            ?: dto?.nickname?.takeIf { it.isNotBlank() }
            ?: dto?.usernameDisplay?.takeIf { it.isNotBlank() }
            ?: dto?.username?.takeIf { it.isNotBlank() }?.let { "@$it" }
            ?: dto?.phone?.takeIf { it.isNotBlank() }
            ?: dto?.email?.takeIf { it.isNotBlank() }
            ?: hints.displayName?.takeIf { it.isNotBlank() }
            ?: hints.username?.takeIf { it.isNotBlank() }?.let { "@$it" }
            ?: hints.phone?.takeIf { it.isNotBlank() }
            ?: hints.email?.takeIf { it.isNotBlank() }
            ?: if (loading) "Loading…" else "Set up profile"
    }
    // Takes the first letter or digit, uppercased: "@shop1" gives 'S' and "Loading…" gives 'L'. A
    // label with neither yields null, which the card shows as "?".
    val avatarLetter = displayName.firstOrNull { it.isLetterOrDigit() }?.uppercaseChar()
    // Both buttons clear the flag first, and only Claim then hands off to onClaimUsername.
    if (claimDialog) {
        AlertDialog(
            onDismissRequest = { claimDialog = false },
            title = { Text("Claim username") },
            text = { Text("Sellers use separate business username in My shop → Business.") },
            confirmButton = {
                TextButton(onClick = { claimDialog = false; onClaimUsername() }) { Text("Claim") }
            },
            dismissButton = { TextButton(onClick = { claimDialog = false }) { Text("Cancel") } },
        )
    }

    // Opened by the Manage ads and Instagram / Facebook rows instead of navigation. Its confirm
    // button closes it and continues to onOpenBroadcastPlans, while Close and outside taps only
    // close it.
    if (metaInfoDialog) {
        AlertDialog(
            onDismissRequest = { metaInfoDialog = false },
            title = { Text("Not Meta") },
            text = {
                Text(
                    "Bluefern does not include Meta Business Suite, WhatsApp Business app, Inventory, Meta online shop, Ads Manager, or Catalog tooling in this build. Those acquired surfaces may return later. Advertise, inventory, and catalogue tools will come via Bluefern roadmap — not Meta.",
                )
            },
            confirmButton = {
                TextButton(onClick = { metaInfoDialog = false; onOpenBroadcastPlans() }) { Text("Understood") }
            },
            dismissButton = { TextButton(onClick = { metaInfoDialog = false }) { Text("Close") } },
        )
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Me") },
                actions = {
                    Box {
                        // The overflow menu is a text button showing a vertical ellipsis. Each
                        // item closes the menu before calling its callback, so the menu is closed
                        // when the user comes back to this screen.
                        TextButton(onClick = { toolsMenuOpen = true }) { Text("⋮") }
                        DropdownMenu(expanded = toolsMenuOpen, onDismissRequest = { toolsMenuOpen = false }) {
                            DropdownMenuItem(
                                text = { Text("Edit profile") },
                                onClick = { toolsMenuOpen = false; onEditProfile() },
                            )
                            DropdownMenuItem(
                                text = { Text("My shop") },
                                onClick = { toolsMenuOpen = false; onOpenShop() },
                            )
                            DropdownMenuItem(
                                text = { Text("About") },
                                onClick = { toolsMenuOpen = false; onOpenAbout() },
                            )
                        }
                    }
                },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState()),
        ) {
            // Shows only before any profile has loaded. On a Retry with a profile already on
            // screen, the bar near the bottom is the only sign of progress.
            if (loading && user == null) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp))
            }
            // The load path never stores a server banner in error. Deactivate and delete write
            // ApiError messages straight into error, though, so this check keeps server failures
            // from showing as red text here.
            if (error != null && !error.isHardServerBanner()) {
                Text(
                    text = error!!,
                    color = MaterialTheme.colorScheme.error,
                    modifier = Modifier.padding(horizontal = 20.dp),
                )
            }
            if (softInfo != null) {
                Text(
                    text = softInfo!!,
                    modifier = Modifier.padding(horizontal = 20.dp),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // Retry appears with either message and bumps refreshNonce, which restarts the load
            // effect.
            if (error != null || softInfo != null) {
                TextButton(
                    onClick = { refreshNonce += 1 },
                    modifier = Modifier.padding(horizontal = 12.dp),
                ) { Text("Retry") }
            }

            // Profile card: the best available label (server profile, then cached hints) and its letter.
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(avatarLetter?.toString() ?: "?", style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
                Spacer(Modifier.width(16.dp))
                Text(displayName, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.SemiBold)
            }

            Text(
                "Business overview",
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
            )
            // The cards scroll sideways inside the vertically scrolling column, each with its own
            // scroll state.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Each card shows a dash when there is no summary or its field is null. Orders
                // also shows a dash whenever orders are switched off, even if the summary carries
                // a total.
                val s = perfSummary
                ToolsPerfCard("Conversations", s?.conversations?.toString() ?: "—")
                ToolsPerfCard("Catalog views", s?.views?.toString() ?: "—")
                ToolsPerfCard("Orders", if (toolOrdersOn) (s?.ordersTotal?.toString() ?: "—") else "—")
            }
            Text(
                "Bluefern shop stats — not WhatsApp Business analytics.",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 4.dp),
            )

            SettingsSectionLabel("GROW YOUR BUSINESS")
            // Offered only to non-sellers with the register flag on. Once a load marks the user as
            // a seller, the row disappears on the next recomposition.
            if (toolRegisterOn && !isSeller) {
                SettingsNavRow(
                    title = "Register on Market",
                    subtitle = "Shop or Company · KYC in My shop",
                    icon = Icons.Default.Storefront,
                    onClick = onRegisterMarket,
                )
            }
            // Sellers see their business name, or "My shop" when none was returned, followed by "·
            // products". Non-sellers see the generic catalogue prompt, and both open onOpenShop.
            SettingsNavRow(
                title = "Catalogue",
                subtitle = if (isSeller) "${sellerName ?: "My shop"} · products" else "Open catalog · add products with +",
                icon = Icons.Default.ShoppingBag,
                onClick = onOpenShop,
            )
            // Uses the same flag lookup as above: the market hub row exists only while
            // "apps.market" is ON.
            if (toolMarketOn) {
                SettingsNavRow(
                    title = "Browse Market",
                    subtitle = "Local products hub",
                    icon = Icons.Default.Storefront,
                    onClick = onOpenMarketHub,
                )
            }
            SettingsNavRow(
                title = "Advertise",
                subtitle = "Plans & reach · not Meta Ads",
                icon = Icons.Default.Campaign,
                onClick = onOpenBroadcastPlans,
            )
            // Opens the metaInfoDialog rather than a screen; that dialog's confirm button is what
            // reaches onOpenBroadcastPlans.
            SettingsNavRow(
                title = "Manage ads",
                subtitle = "Bluefern Plans · honesty: not Facebook/IG",
                icon = Icons.Default.Campaign,
                onClick = { metaInfoDialog = true },
            )
            SettingsNavRow(
                title = "Broadcasts",
                subtitle = "Lists · recipients · send",
                icon = Icons.Default.BroadcastOnPersonal,
                onClick = onOpenBroadcasts,
            )
            // Uses the same toolOrdersOn value that blanks the Orders card, so the row and the
            // count appear and disappear together.
            if (toolOrdersOn) {
                SettingsNavRow(
                    title = "Orders",
                    subtitle = "Buyer orders · soft-fail empty OK",
                    icon = Icons.AutoMirrored.Filled.ReceiptLong,
                    onClick = onOpenBuyerOrders,
                )
            }
            SettingsNavRow(
                title = "Affiliate links",
                subtitle = "Share codes · track referral orders",
                icon = Icons.Default.Link,
                onClick = onOpenAffiliates,
            )
            SettingsNavRow(
                title = "Perfumes Bonus",
                subtitle = "Buy unit · Stripe · withdraw rewards",
                icon = Icons.Default.CardGiftcard,
                onClick = onOpenPerformanceBonus,
            )
            SettingsDivider()
            SettingsSectionLabel("Organize")
            SettingsNavRow(
                title = "Lists",
                subtitle = "Filter inbox by custom lists",
                icon = Icons.AutoMirrored.Filled.List,
                onClick = onOpenLists,
            )
            SettingsNavRow(
                title = "Labels",
                subtitle = "Tag conversations",
                icon = Icons.AutoMirrored.Filled.Label,
                onClick = onOpenLabels,
            )
            // Greeting message, Away message and Quick replies are three entries into one
            // destination: all three call onOpenChatSettings.
            SettingsNavRow(
                title = "Greeting message",
                subtitle = "Chat settings · auto first-message",
                icon = Icons.AutoMirrored.Filled.Chat,
                onClick = onOpenChatSettings,
            )
            SettingsNavRow(
                title = "Away message",
                subtitle = "Chat settings · auto-reply when away",
                icon = Icons.Default.Schedule,
                onClick = onOpenChatSettings,
            )
            SettingsNavRow(
                title = "Quick replies",
                subtitle = "Chat settings · canned replies",
                icon = Icons.AutoMirrored.Filled.Chat,
                onClick = onOpenChatSettings,
            )
            SettingsNavRow(
                title = "Starred messages",
                subtitle = "Saved across chats",
                icon = Icons.Default.Star,
                onClick = onOpenStarred,
            )
            SettingsDivider()
            SettingsSectionLabel("Manage account")
            // Both the subtitle and the target follow isSeller at composition time. Sellers go to
            // onOpenShop, and everyone else goes to onEditProfile.
            SettingsNavRow(
                title = "Business profile",
                subtitle = if (isSeller) "My shop · display & KYC" else "Register or edit profile",
                icon = Icons.Default.Person,
                onClick = if (isSeller) onOpenShop else onEditProfile,
            )
            // Behaves like Manage ads: it raises the metaInfoDialog instead of navigating.
            SettingsNavRow(
                title = "Instagram / Facebook",
                subtitle = "Honesty: not Meta · use Plans",
                icon = Icons.Default.Share,
                onClick = { metaInfoDialog = true },
            )
            SettingsNavRow(
                title = "Help",
                subtitle = "About · support",
                icon = Icons.AutoMirrored.Filled.HelpOutline,
                onClick = onOpenAbout,
            )

            Text(
                "How to grow",
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
            )
            Text(
                "Tips on Bluefern — Tools feel complete · not Meta Business How-to.",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(horizontal = 20.dp),
            )
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                HowToTipCard(
                    title = "Set up catalogue",
                    body = "Add products in My Shop",
                    icon = Icons.Default.ShoppingBag,
                    onClick = onOpenShop,
                )
                HowToTipCard(
                    title = "Send a broadcast",
                    body = "Reach lists in one send",
                    icon = Icons.Default.BroadcastOnPersonal,
                    onClick = onOpenBroadcasts,
                )
                HowToTipCard(
                    title = "Pick a plan",
                    body = "Advertise · not Meta Ads",
                    icon = Icons.Default.Campaign,
                    onClick = onOpenBroadcastPlans,
                )
                // The tap sets shareBusy and launches a coroutine on the screen's scope. That
                // coroutine clears the flag again and shows a short toast; this card opens no
                // share sheet itself.
                HowToTipCard(
                    title = "Share invite",
                    body = "Grow with your link",
                    icon = Icons.Default.Share,
                    onClick = {
                        shareBusy = true
                        scope.launch {
                            shareBusy = false
                            Toast.makeText(ctx, "Share WhatsApp from Friends Find when wired — Retry later.", Toast.LENGTH_SHORT).show()
                        }
                    },
                )
            }

            SettingsDivider()
            SettingsSectionLabel("Chats & social")
            SettingsNavRow(
                title = "Communities",
                subtitle = "Browse · join · members",
                icon = Icons.Default.Groups,
                onClick = onOpenCommunities,
            )
            SettingsNavRow(title = "Friends", icon = Icons.Default.People, onClick = onOpenFriends)
            SettingsNavRow(title = "Contacts", icon = Icons.Default.Contacts, onClick = onOpenContacts)
            SettingsNavRow(title = "Calls", icon = Icons.Default.Call, onClick = onOpenCalls)
            SettingsNavRow(title = "Updates", icon = Icons.Default.TipsAndUpdates, onClick = onOpenUpdates)
            SettingsNavRow(title = "Public rooms", icon = Icons.Default.Forum, onClick = onOpenPublicRooms)

            SettingsDivider()
            SettingsSectionLabel("Account")
            // Each tap requests the other of the two values. setVisibility ignores the tap while a
            // save is pending, and it changes the subtitle before the server answers.
            SettingsNavRow(
                title = "Profile visibility",
                subtitle = if (profileVisibility == "public")
                    "Public — findable in Friends Find"
                else "Private — hidden from public Find",
                icon = Icons.Default.Person,
                onClick = {
                    val next = if (profileVisibility == "public") "private" else "public"
                    setVisibility(scope, profileVisibilityState, visibilitySavingState, errorState, softInfoState, auth, userState, next)
                },
            )
            SettingsNavRow(
                title = "Edit profile",
                subtitle = "Name · @username · phone · about · location",
                icon = Icons.Default.Edit,
                onClick = onEditProfile,
            )
            SettingsNavRow(
                title = "QR code",
                subtitle = "Show · share · save · scan",
                icon = Icons.Default.Person,
                onClick = onOpenQrContact,
            )
            // Bio and link collapse into one short subtitle. With both, it is the bio's first 36
            // characters plus " · website". With only a bio, it is the first 48 characters, and
            // with only a link, the link itself. A 60-character bio with a link therefore shows 36
            // characters and the suffix.
            val aboutSubtitle = when {
                !user?.about.isNullOrBlank() && !user?.profileLink.isNullOrBlank() ->
                    user?.about!!.take(36) + " · website"
                !user?.about.isNullOrBlank() -> user?.about!!.take(48)
                !user?.profileLink.isNullOrBlank() -> "Website · ${user?.profileLink}"
                else -> "Bio (140) + optional website"
            }
            SettingsNavRow(
                title = "About",
                subtitle = aboutSubtitle,
                icon = Icons.Default.Info,
                onClick = onEditAbout,
            )
            SettingsNavRow(
                title = "Push preferences",
                subtitle = "Tones, mute keywords, preview — device prefs",
                icon = Icons.Default.Notifications,
                onClick = onOpenNotifications,
            )
            SettingsNavRow(title = "Settings", icon = Icons.Default.Settings, onClick = onOpenSettings)
            SettingsNavRow(
                title = "Video call settings",
                subtitle = "Business + Plus · ringtone · camera · speaker · Bluetooth",
                icon = Icons.Default.Videocam,
                onClick = onOpenCallSettings,
            )
            SettingsNavRow(title = "Security history", icon = Icons.Default.Security, onClick = onOpenSecurityHistory)
            SettingsNavRow(title = "Plans & ads", icon = Icons.Default.Store, onClick = onOpenBroadcastPlans)
            SettingsNavRow(title = "Broadcast policy", icon = Icons.Default.Info, onClick = onOpenPolicy)
            SettingsNavRow(title = "About app", icon = Icons.Default.Info, onClick = onOpenAbout)
            SettingsDivider()

            // Logout errors are discarded by runCatching, so onLogout runs even when the server
            // call fails. The loading flag disables all three account buttons meanwhile.
            Button(
                onClick = {
                    scope.launch {
                        loading = true
                        runCatching { auth.logout() }
                        loading = false
                        onLogout()
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp, vertical = 8.dp),
                enabled = !loading,
            ) { Text("Log out") }
            // Only raises the confirmation dialog; the deactivate request is sent from that
            // dialog's confirm button.
            TextButton(
                onClick = { confirmDeactivate = true },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp),
                enabled = !loading,
            ) { Text("Deactivate account") }
            // Opens step one with a clean slate. The typed text, its warning and any earlier error
            // are cleared, so an old failure does not show inside the new dialog.
            Button(
                onClick = {
                    deleteDialogStep = 1
                    deleteConfirmText = ""
                    deleteConfirmError = null
                    error = null
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp, vertical = 4.dp),
                enabled = !loading,
                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error),
            ) { Text("Delete account") }
            Text(
                "Deactivate keeps your identity and wallet — sign in again to return. Delete is permanent.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 4.dp),
            )
            // Unlike the top bar, this one shows during any busy state, including refreshes,
            // logout and account closing.
            if (loading) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 4.dp))
            }

            Spacer(Modifier.height(16.dp))
            Text(
                "Bluefern Messenger · v1.02.91 (293)",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp, vertical = 8.dp),
            )
            Spacer(Modifier.height(24.dp))
        }
    }

    // While a request runs, outside taps cannot dismiss the dialog and both buttons are disabled.
    // That stops the request from being sent twice and keeps its result from landing on a closed
    // dialog.
    if (confirmDeactivate) {
        AlertDialog(
            onDismissRequest = { if (!loading) confirmDeactivate = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        scope.launch {
                            loading = true
                            // Clears any earlier error, so a message under the text belongs to
                            // this attempt.
                            error = null
                            runCatching { auth.deactivateAccount() }
                                .onSuccess {
                                    // On success the dialog closes before onLogout is called, so
                                    // nothing is left open when the caller navigates away.
                                    loading = false
                                    confirmDeactivate = false
                                    onLogout()
                                }
                                .onFailure {
                                    // On failure the dialog stays open with the raw ApiError text
                                    // under its body. The buttons become usable again, for another
                                    // try or Cancel.
                                    error = ApiError.message(it)
                                    loading = false
                                }
                        }
                    },
                    enabled = !loading,
                ) { Text(if (loading) "Busy · Deactivating…" else "Deactivate") }
            },
            dismissButton = {
                TextButton(onClick = { confirmDeactivate = false }, enabled = !loading) { Text("Cancel") }
            },
            title = { Text("Deactivate account?") },
            text = {
                Column {
                    Text(
                        "Temporarily close your account. You will be signed out everywhere.",
                        fontWeight = FontWeight.SemiBold,
                    )
                    Spacer(Modifier.height(8.dp))
                    Text("• Hide profile from discovery until you return")
                    Text("• Keep phone, email, username, recovery email, and wallet")
                    Spacer(Modifier.height(8.dp))
                    Text(
                        "No pending wait / cooldown — applies now. Soft-fail empty/busy/error OK — wait for Busy · Deactivating…. Sign in again to reactivate.",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    if (loading) {
                        Spacer(Modifier.height(8.dp))
                        LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                    }
                    // Shows the shared error state written by the failure branch above, below the
                    // explanatory text.
                    error?.let {
                        Spacer(Modifier.height(8.dp))
                        Text(
                            it,
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            },
        )
    }

    // Step one only warns. Continue moves to step two with the typed text and its warning cleared.
    if (deleteDialogStep == 1) {
        AlertDialog(
            onDismissRequest = { if (!loading) deleteDialogStep = 0 },
            confirmButton = {
                TextButton(
                    onClick = {
                        deleteDialogStep = 2
                        deleteConfirmText = ""
                        deleteConfirmError = null
                    },
                    enabled = !loading,
                ) { Text("Continue") }
            },
            dismissButton = {
                TextButton(onClick = { deleteDialogStep = 0 }, enabled = !loading) { Text("Cancel") }
            },
            title = { Text("Delete account?") },
            text = { Text("This permanently removes your account and its data.") },
        )
    }

    if (deleteDialogStep == 2) {
        // Whitespace-only input counts as blank, so the hint reads "Required" rather than "Must
        // match DELETE".
        val deleteBlank = deleteConfirmText.trim().isEmpty()
        AlertDialog(
            onDismissRequest = {
                if (!loading) {
                    // Dismissal also resets the text and warning, so reopening the flow starts
                    // from an empty field.
                    deleteDialogStep = 0
                    deleteConfirmText = ""
                    deleteConfirmError = null
                }
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        if (deleteConfirmText.trim() != "DELETE") {
                            // The check is on trimmed, case-sensitive text: " DELETE " passes,
                            // while "delete" or "Delete" sets this warning and sends nothing.
                            deleteConfirmError = "Type DELETE exactly"
                        } else {
                            // Follows the same pattern as deactivation. Success closes the dialog
                            // and calls onLogout, and failure keeps step two open with the error
                            // under the field.
                            scope.launch {
                                loading = true
                                error = null
                                runCatching { auth.deleteAccount() }
                                    .onSuccess {
                                        loading = false
                                        deleteDialogStep = 0
                                        onLogout()
                                    }
                                    .onFailure {
                                        error = ApiError.message(it)
                                        loading = false
                                    }
                            }
                        }
                    },
                    enabled = !loading,
                ) { Text(if (loading) "Busy · Deleting…" else "Delete") }
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        deleteDialogStep = 0
                        deleteConfirmText = ""
                        deleteConfirmError = null
                    },
                    enabled = !loading,
                ) { Text("Cancel") }
            },
            title = { Text("Confirm delete") },
            text = {
                Column {
                    Text(
                        "Type DELETE (all caps) to confirm. Irreversible — applies immediately (no cooldown). Empty/busy/error soft-fail = cancel. Busy? Wait for Busy · Deleting….",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    Spacer(Modifier.height(6.dp))
                    // Any edit clears the warning, so the red state lasts only until the user
                    // types again. The supporting text prefers the warning, then "Required" for
                    // blank input, then "Must match DELETE".
                    OutlinedTextField(
                        value = deleteConfirmText,
                        onValueChange = {
                            deleteConfirmText = it
                            deleteConfirmError = null
                        },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !loading,
                        label = { Text("Type DELETE") },
                        supportingText = {
                            Text(deleteConfirmError ?: if (deleteBlank) "Required" else "Must match DELETE")
                        },
                        isError = deleteConfirmError != null,
                        singleLine = true,
                    )
                    if (loading) {
                        Spacer(Modifier.height(8.dp))
                        LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                    }
                    error?.let {
                        Spacer(Modifier.height(8.dp))
                        Text(
                            it,
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            },
        )
    }
}

/**
 * Small readers and writers over MutableState values. setVisibility and shareInvite use them to
 * read and change the holders they are handed.
 */
private fun MutableState<MessengerUserDto?>.currentUser(): MessengerUserDto? = value

private fun MutableState<Boolean>.isSheetVisible() = value

private fun MutableState<Boolean>.setSheetVisible(v: Boolean) { value = v }

private fun MutableState<String?>.getUsernameDraft(): String? = value

private fun MutableState<String?>.getDraftText(): String? = value

private fun MutableState<String?>.getSoftInfo(): String? = value

private fun MutableState<String>.getProfileVisibility() = value

private fun MutableState<Boolean>.isVisibilitySaving() = value

private fun MutableState<Boolean>.setVisibilitySaving(v: Boolean) { value = v }

private fun MutableState<Boolean>.isShareBusy() = value

private fun MutableState<Boolean>.setShareBusy(v: Boolean) { value = v }

private fun MutableState<Boolean>.isShowClaimUsername() = value

private fun MutableState<Boolean>.setShowClaimUsername(v: Boolean) { value = v }

private fun MutableState<Boolean>.isConfirmDeleteShown() = value

private fun MutableState<Boolean>.setConfirmDeleteShown(v: Boolean) { value = v }

private fun MutableState<Boolean>.isDeactivateShown() = value

private fun MutableState<Boolean>.setDeactivateShown(v: Boolean) { value = v }

private fun MutableState<Int>.getTabIndex() = value

private fun MutableState<Int>.setTabIndex(v: Int) { value = v }

private fun MutableState<String?>.getPasswordDraft(): String? = value

private fun MutableState<String?>.getPinDraft(): String? = value

private fun MutableState<Boolean>.isDeleteBusy() = value

private fun MutableState<Boolean>.setDeleteBusy(v: Boolean) { value = v }

private fun MutableState<Boolean>.isDeactivateBusy() = value

private fun MutableState<Boolean>.setDeactivateBusy(v: Boolean) { value = v }

private fun MutableState<ShopInsightsSummaryDto?>.currentInsights(): ShopInsightsSummaryDto? = value

private fun MutableState<Int>.getInsightsRange(): Int = value

private fun MutableState<Int>.setInsightsRange(v: Int) { value = v }

private fun setVisibility(
    scope: CoroutineScope,
    profileVisibility: MutableState<String>,
    visibilitySaving: MutableState<Boolean>,
    error: MutableState<String?>,
    softInfo: MutableState<String?>,
    authRepository: AuthRepository,
    user: MutableState<MessengerUserDto?>,
    next: String,
) {
    // Ignores taps on the current value and taps while a save is in flight.
    if (profileVisibility.getProfileVisibility() == next || visibilitySaving.isVisibilitySaving()) return
    // Kept so a failed save can roll the toggle back.
    val previous = profileVisibility.getProfileVisibility()
    // The toggle flips before the request, and the failure branch restores it.
    profileVisibility.setProfileVisibility(next)
    // Both messages are cleared before the request, so any message present afterwards comes from
    // this save.
    error.setError(null)
    softInfo.setSoftInfo(null)
    // Set before the launch, so a second tap that arrives before the coroutine runs already hits
    // the guard above.
    visibilitySaving.setVisibilitySaving(true)
    scope.launch {
        // runCatching turns a failed request into the failure branch, so the flag below is always
        // cleared.
        runCatching { authRepository.updateVisibility(next) }
            .onSuccess { dto ->
                user.setUser(dto)
                // Takes the server's answer rather than the requested value, so the toggle shows
                // what was actually stored.
                profileVisibility.setProfileVisibility(visibilityFromUser(dto.visibility))
            }
            .onFailure { e ->
                profileVisibility.setProfileVisibility(previous)
                // Uses the same split as the load path: server failures become the soft notice
                // with the error cleared, and anything else becomes the red error line.
                val msg = ApiError.message(e)
                if (msg.isHardServerBanner()) {
                    // Server errors show a soft notice instead of the error banner.
                    softInfo.setSoftInfo("Could not update Public/Private — try again.")
                    error.setError(null)
                } else {
                    error.setError(msg)
                }
            }
        // Runs on both success and failure, letting the toggle be used again.
        visibilitySaving.setVisibilitySaving(false)
    }
}

/**
 * Shares the user's profile link, with a referral code when one is found. When the user needs a
 * username or no link can be built, it raises showClaimUsername instead. It works only through the
 * holders it is given, so the caller owns all of that state.
 */
internal fun shareInvite(
    scope: CoroutineScope,
    shareBusy: MutableState<Boolean>,
    user: MutableState<MessengerUserDto?>,
    showClaimUsername: MutableState<Boolean>,
    softInfo: MutableState<String?>,
    context: Context,
    commerceRepository: CommerceRepository,
) {
    // While a share is in progress, further calls return immediately.
    if (shareBusy.isShareBusy()) return

    // Without a claimed username, open the claim form instead of sharing.
    if (ProfileShare.needsUsername(user.currentUser())) {
        // Returns without touching shareBusy, so sharing can be tried again right after a username
        // is claimed.
        showClaimUsername.setShowClaimUsername(true)
        return
    }

    // Set before launching, so repeat taps return early until the coroutine finishes.
    shareBusy.setShareBusy(true)
    // Cleared up front so an older soft notice does not stay beside a new share attempt.
    softInfo.setSoftInfo(null)
    scope.launch {
        // Prefer the code from the API; fall back to the one on the user.
        val code = runCatching { commerceRepository.referralCode().referralCode }.getOrNull()
            ?: user.currentUser()?.referralCode
        // No share link: ask the user to claim a username.
        val url = ProfileShare.fromMe(user.currentUser(), code)
        // A null link and a blank link both fall through to the claim dialog.
        if (!url.isNullOrBlank()) {
            ProfileShare.open(context, url)
        } else {
            showClaimUsername.setShowClaimUsername(true)
        }
        // Cleared after either outcome; a failed referral lookup only falls back to the user's
        // code.
        shareBusy.setShareBusy(false)
    }
}

/**
 * Case-insensitive, and anything else falls to private: "PUBLIC" gives "public", while null or
 * "friends" give "private".
 */
private fun visibilityFromUser(raw: String?): String =
    if (raw?.equals("public", ignoreCase = true) == true) "public" else "private"

/**
 * The nullable receiver lets it test both a raw ApiError message and the error state directly.
 */
private fun String?.isHardServerBanner(): Boolean {
    // Null or blank is never a server banner. Status codes match only as the whole message, so
    // "Error 500" does not match here.
    if (isNullOrBlank()) return false
    // The phrase test is a case-insensitive substring check, so "Internal SERVER ERROR, retry"
    // counts as a banner.
    return contains("Server error", ignoreCase = true) ||
        this == "500" ||
        this == "502" ||
        this == "503"
}

/**
 * Human copy for a failed delete / deactivate of the account.
 * Maps common error messages; unknown messages are returned trimmed.
 */
internal fun friendlyMeAccountCloseError(raw: String?, deactivate: Boolean): String {
    // Null and blank messages become empty and get the generic retry text.
    val m = raw?.trim().orEmpty()
    // Only fills the verb in the empty-message text: deactivate gives "could not deactivate
    // account", otherwise "could not delete account".
    val action = if (deactivate) "deactivate" else "delete"
    // A null or whitespace-only message lands here once trimmed.
    if (m.isEmpty()) {
        return "Soft-fail · could not $action account (empty/busy/error). Check connection and retry."
    }
    // Matching runs on a lowercased copy, but the fallback returns the trimmed original with its
    // case kept. So " Quota reached " comes back as "Quota reached". "Request timeout" gives the
    // network text, and "HTTP 401" gives the session text.
    val lower = m.lowercase()
    // Order matters: the first match wins, so a message that names both a deleted account and a
    // PIN maps to the deleted text. A bare "deactivated" counts only when deactivating.
    return when {
        "already been deleted" in lower || "has been deleted" in lower -> "This account is already deleted."
        "already been deactivated" in lower || (deactivate && "deactivated" in lower) ->
            "This account is already deactivated. Sign in again to reactivate."
        "blocked" in lower -> "This account is blocked. Contact support."
        "pin" in lower || "two-step" in lower -> "Soft-fail · two-step PIN required. Verify your PIN and try again."
        "network" in lower || "timeout" in lower || "unable to resolve" in lower ->
            "Network soft-fail. Try again when you are online."
        "unauthor" in lower || "401" in lower -> "Session expired. Sign in again, then retry."
        else -> m
    }
}

/**
 * Writers used by setVisibility. Each replaces the holder's value, which recomposes whatever reads
 * it.
 */
private fun MutableState<String>.setProfileVisibility(value: String) { this.value = value }

private fun MutableState<String?>.setSoftInfo(value: String?) { this.value = value }

private fun MutableState<MessengerUserDto?>.setUser(value: MessengerUserDto?) { this.value = value }
