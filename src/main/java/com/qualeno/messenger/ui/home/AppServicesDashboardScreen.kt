/*
 * Builds the Apps dashboard, a fixed catalogue of service tiles grouped into titled sections and
 * laid out in a three-column lazy grid. The caller passes in a map of flag states, and each lookup
 * goes through flagStateOf. Tiles whose flag is OFF are removed, LOCKED tiles stay visible but
 * dimmed and only show a toast when tapped, and ON or unflagged tiles pass their action to onOpen.
 * The top bar can show a back button and a My orders action, and offline or warming notices sit
 * above the grid. AppServiceTileCard draws each tile.
 */
package com.qualeno.messenger.ui.home

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.HelpOutline
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.Cloud
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Forum
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Luggage
import androidx.compose.material.icons.filled.Newspaper
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material.icons.filled.Podcasts
import androidx.compose.material.icons.filled.Public
import androidx.compose.material.icons.filled.School
import androidx.compose.material.icons.filled.ShoppingBag
import androidx.compose.material.icons.filled.Spa
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.qualeno.messenger.apps.AppsFeatureFlags
import com.qualeno.messenger.apps.AppsFlagState
import com.qualeno.messenger.ui.theme.GlColors
import com.qualeno.messenger.ui.theme.GlSpace

/**
 * App services grid: sections of tiles, hidden or locked according to the feature flags.
 */
@Composable
fun AppServicesDashboardScreen(
    onOpen: (AppServiceAction) -> Unit,
    isOnline: Boolean = true,
    warming: Boolean = false,
    onBack: (() -> Unit)? = null,
    flagStates: Map<String, AppsFlagState> = AppsFeatureFlags.playFreezeDefaults
) {
    // The context is captured here because the Toast for a locked tile is shown from a click
    // lambda, which cannot read composition locals.
    val ctx = LocalContext.current
    val primary = GlColors.Primary
    val progress = GlColors.Progress
    // These fixed tints sit alongside the theme colors; each tile's tint colors both its icon and
    // the faint square behind it.
    val indigo = Color(0xFF3B82A8)
    val blue = Color(0xFF4A6FA5)
    val slate = Color(0xFF5A6B7D)
    val warm = GlColors.SecondaryWarm
    val teal = Color(0xFF3D8B6E)

    // The My orders action appears when either flag is ON. For example, orders_bar LOCKED with
    // my_orders ON still shows it, while LOCKED or OFF for both hides it.
    val showOrdersBar = flagStateOf(flagStates, "apps.orders_bar") == AppsFlagState.ON ||
        flagStateOf(flagStates, "apps.my_orders") == AppsFlagState.ON

    // Remembered without keys, so the catalogue is built once per composition and the flags never
    // change it. Filtering happens in visibleSections. Every action must be unique across all
    // sections, because the grid uses action.name as the item key.
    val sections = remember {
        listOf(
            AppServiceSection(
                title = "Explore",
                tiles = listOf(
                    AppServiceTile(AppServiceAction.Shop, "Shop", "Country · browse", Icons.Filled.Storefront, primary, "apps.shop"),
                    AppServiceTile(AppServiceAction.Market, "Market", "Local products", Icons.Filled.ShoppingBag, teal, "apps.market"),
                    AppServiceTile(AppServiceAction.Humsafer, "Humsafer", "Travel companions", Icons.Filled.Luggage, blue, "apps.humsafer"),
                    AppServiceTile(AppServiceAction.Experts, "Experts", "Beauty · salon", Icons.Filled.Spa, warm, "apps.experts"),
                    AppServiceTile(AppServiceAction.Education, "Education", "Tadhem · skills", Icons.Filled.School, indigo, "apps.education_ai"),
                    AppServiceTile(AppServiceAction.TvBox, "TV Box", "Live · public", Icons.Filled.LiveTv, progress, "apps.tv_box"),
                    AppServiceTile(AppServiceAction.Rooms, "Rooms", "Public hubs", Icons.Filled.Forum, blue),
                    AppServiceTile(AppServiceAction.Group, "Group", "Create a group", Icons.Filled.Groups, indigo),
                    AppServiceTile(AppServiceAction.Community, "Community", "Communities feed", Icons.Filled.Public, blue),
                    AppServiceTile(AppServiceAction.Channel, "Channel", "Follow channels", Icons.Filled.Podcasts, progress),
                    AppServiceTile(AppServiceAction.Updates, "Updates", "Status & stories", Icons.Filled.Newspaper, progress),
                    AppServiceTile(AppServiceAction.Help, "Help", "About & support", Icons.AutoMirrored.Filled.HelpOutline, slate)
                )
            ),
            AppServiceSection(
                title = "Business",
                tiles = listOf(
                    AppServiceTile(AppServiceAction.PlanAds, "Plan & ads", "Broadcast plans", Icons.Filled.Campaign, warm),
                    AppServiceTile(AppServiceAction.PerfumesBonus, "Bonus", "Wallet · Stripe", Icons.Filled.CardGiftcard, blue),
                    AppServiceTile(AppServiceAction.AffiliateStarted, "Affiliate", "Share referral", Icons.Filled.Link, indigo),
                    AppServiceTile(AppServiceAction.CloneMaster, "Clone Master", "Web inbox · campaigns", Icons.Filled.Campaign, slate)
                )
            ),
            AppServiceSection(
                title = "Tools",
                tiles = listOf(
                    AppServiceTile(AppServiceAction.Account, "Account", "Khata · device", Icons.Filled.AccountBalanceWallet, teal),
                    AppServiceTile(AppServiceAction.Planner, "Planner", "Notes · tasks · calendar · alerts", Icons.Filled.DateRange, blue),
                    AppServiceTile(AppServiceAction.CloudStorage, "Cloud storage", "5 GB · backup", Icons.Filled.Cloud, progress),
                    AppServiceTile(AppServiceAction.PhotoGallery, "Photo gallery", "Shop photos", Icons.Filled.PhotoLibrary, blue),
                    AppServiceTile(AppServiceAction.LockFolder, "Lock Folder", "PIN vault", Icons.Filled.Lock, slate)
                )
            )
        )
    }

    // Hide OFF tiles, relabel LOCKED ones and drop sections left without tiles.
    val visibleSections = remember(flagStates) {
        // mapNotNull filters at two levels: tiles inside each section, then whole sections that
        // end up with no tiles.
        sections.mapNotNull { section ->
            val visibleTiles = section.tiles.mapNotNull { tile ->
                val flagKey = tile.flagKey
                // Tiles without a flag key are never filtered or relabelled.
                if (flagKey == null) tile
                else when (flagStateOf(flagStates, flagKey)) {
                    // Returning null removes the tile, so it has no card and no grid slot.
                    AppsFlagState.OFF -> null
                    // A locked tile keeps its slot, but its subtitle becomes Coming soon unless it
                    // already mentions "Coming" in any case. For example, "Live · public" becomes
                    // "Coming soon".
                    AppsFlagState.LOCKED -> tile.copy(
                        subtitle = if (tile.subtitle.contains("Coming", ignoreCase = true)) tile.subtitle
                        else "Coming soon"
                    )
                    // ON tiles are kept unchanged, subtitle included.
                    AppsFlagState.ON -> tile
                }
            }
            // A section with no remaining tiles is dropped, so its header never appears above an
            // empty row.
            if (visibleTiles.isEmpty()) null else section.copy(tiles = visibleTiles)
        }
    }

    // The Scaffold's padding is applied to the Column below, so the banner and grid start beneath
    // the top app bar.
    Scaffold(
        containerColor = GlColors.Background,
        topBar = {
            TopAppBar(
                title = { Text("Apps") },
                navigationIcon = {
                    if (onBack != null) IconButton(onClick = onBack) {
                        // The back button exists only when onBack is non-null; otherwise the
                        // navigation slot stays empty.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back")
                    }
                },
                actions = {
                    if (showOrdersBar) {
                        // My orders goes through the same onOpen callback as the tiles, using its
                        // own action.
                        TextButton(onClick = { onOpen(AppServiceAction.MyOrders) }) { Text("My orders") }
                    }
                }
            )
        }
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // The banner receives !isOnline, so its visibility is tied directly to the connection
            // state.
            OfflineBanner(!isOnline, "You're offline — Apps & local tools still open.")
            // The warming note needs both warming and online, so it never appears at the same time
            // as the offline banner.
            if (warming && isOnline) {
                Text(
                    "Warming Rooms…",
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp)
                )
            }
            // Headers and tiles share one three-column grid, and the gaps in both directions are
            // 2dp tighter than GlSpace.Md.
            LazyVerticalGrid(
                columns = GridCells.Fixed(3),
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(GlSpace.Md, GlSpace.Sm, GlSpace.Md, GlSpace.Xxl),
                verticalArrangement = Arrangement.spacedBy(GlSpace.Md - 2.dp),
                horizontalArrangement = Arrangement.spacedBy(GlSpace.Md - 2.dp)
            ) {
                // Each section adds one header item followed by its tiles, so their order in the
                // grid follows the list order.
                for (section in visibleSections) {
                    // maxLineSpan makes the header fill a whole row, so each section starts on a
                    // new row. The "section-" prefix keeps header keys from colliding with tile
                    // keys, which are bare action names.
                    item(
                        span = { GridItemSpan(maxLineSpan) },
                        key = "section-${section.title}"
                    ) {
                        Text(
                            text = section.title,
                            style = MaterialTheme.typography.titleSmall,
                            fontWeight = FontWeight.SemiBold,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            modifier = Modifier.padding(start = 2.dp, top = 8.dp, bottom = 2.dp)
                        )
                    }
                    // Lazy grid keys must be unique. A repeated action name, even across different
                    // sections, would break the grid.
                    items(section.tiles, key = { it.action.name }) { tile ->
                        val locked = tile.flagKey != null &&
                            flagStateOf(flagStates, tile.flagKey) == AppsFlagState.LOCKED
                        // locked is worked out again from the same flagStates map used for
                        // relabelling, so the dimmed look and the toast stay consistent with the
                        // Coming soon subtitle.
                        AppServiceTileCard(
                            tile = tile,
                            onClick = {
                                if (locked) {
                                    // Tapping a locked tile shows a short toast, and onOpen is
                                    // never called for it.
                                    Toast.makeText(ctx, "Coming soon", Toast.LENGTH_SHORT).show()
                                } else onOpen(tile.action)
                            },
                            compact = false,
                            locked = locked
                        )
                    }
                }
            }
        }
    }
}

/**
 * All flag lookups in this screen go through this helper, so the filtering, the orders bar and the
 * locked check all resolve keys the same way.
 */
private fun flagStateOf(flagStates: Map<String, AppsFlagState>, key: String): AppsFlagState =
    AppsFeatureFlags.state(flagStates, key)

/**
 * Draws one tile card. The compact flag is always false at the single call site here, so the
 * aspect-ratio sizing is the one in use.
 */
@Composable
private fun AppServiceTileCard(
    tile: AppServiceTile,
    onClick: () -> Unit,
    compact: Boolean = false,
    locked: Boolean = false
) {
    // Modifier order matters here. The clip comes before the background and the click, so both the
    // fill and the ripple follow the rounded corners. Padding comes after clickable, so the whole
    // card is tappable. With aspectRatio(0.95f), a 100dp-wide card is about 105dp tall. Locked
    // cards are drawn at 72% opacity.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (compact) Modifier.height(88.dp) else Modifier.aspectRatio(0.95f))
            .clip(RoundedCornerShape(14.dp))
            .background(Color.White.copy(alpha = 0.92f))
            .alpha(if (locked) 0.72f else 1f)
            .clickable(onClick = onClick)
            .padding(horizontal = 8.dp, vertical = if (compact) 10.dp else 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        // The icon sits in a 44dp rounded square filled with the tile tint at 14% alpha.
        Box(
            Modifier
                .size(44.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(tile.tint.copy(alpha = 0.14f)),
            contentAlignment = Alignment.Center
        ) {
            // A locked tile shows a lock glyph in place of its own icon, but its
            // contentDescription stays the tile title.
            Icon(
                if (locked) Icons.Filled.Lock else tile.icon,
                contentDescription = tile.title,
                tint = tile.tint,
                modifier = Modifier.size(22.dp)
            )
        }
        // This fixed gap separates the icon square from the title.
        Spacer(Modifier.height(8.dp))
        // The title is limited to one line with an ellipsis so every card keeps the same layout.
        Text(
            tile.title,
            style = MaterialTheme.typography.labelLarge,
            fontWeight = FontWeight.SemiBold,
            color = GlColors.OnSurface,
            textAlign = TextAlign.Center,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        // The subtitle gets up to two lines at 11sp with a 13sp line height, so longer text such
        // as the Planner subtitle wraps before it is cut off.
        Text(
            tile.subtitle,
            style = MaterialTheme.typography.labelSmall,
            color = GlColors.OnSurfaceVariant,
            textAlign = TextAlign.Center,
            fontSize = 11.sp,
            lineHeight = 13.sp,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis
        )
    }
}
