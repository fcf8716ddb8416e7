/*
 * Provides Compose pieces for a marketplace browse screen: a dismissible notice banner, a cart
 * button with a count badge, a pulsing placeholder grid shown while loading, a product card, a
 * recently-viewed chip, and share helpers. The product card builds its price label, badges and
 * sensitive-content veil from one CatalogDto. It sends taps and a long-press menu to callbacks in
 * MhbCardActions, and each optional menu entry appears only when its callback is non-null. The
 * reveal flag and the menu-open flag live in remember, so they reset when a card leaves
 * composition. Sharing goes from rememberShareListingLauncher to shareListingText, then to the
 * system chooser.
 */
package com.qualeno.messenger.ui.market

import android.content.Intent
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.qualeno.messenger.data.MediaUrlHelper
import com.qualeno.messenger.data.api.CatalogDto
import com.qualeno.messenger.data.api.hasSale
import com.qualeno.messenger.data.api.isOutOfStock
import com.qualeno.messenger.ui.theme.GlColors
import com.qualeno.messenger.ui.theme.formatMoney

/**
 * Accent colour shared by the NEW badge, the verified icon and the price text, so they all follow
 * the theme's hub accent.
 */
private val MhbTeal = GlColors.hubAccent

/**
 * Tinted notice strip with a title, a two-line subtitle and an OK button.
 */
@Composable
fun MhbHonestyBanner(
    visible: Boolean,
    onDismiss: () -> Unit,
) {
    // Returning early emits nothing at all. The banner never hides itself, so OK only calls
    // onDismiss and the caller must flip visible to false.
    if (!visible) return
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 8.dp),
        shape = RoundedCornerShape(12.dp),
        color = Color(0xFF00A884).copy(alpha = 0.12f),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1 lets the text column take the remaining width, so the OK button keeps its
            // natural size at the end of the row.
            Column(Modifier.weight(1f)) {
                Text(
                    "Lumora Market",
                    color = Color(0xFF00A884),
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.labelLarge,
                )
                Text(
                    "Local listings · escrow · not Meta / WhatsApp Pay",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 2,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            TextButton(onClick = onDismiss) { Text("OK") }
        }
    }
}

/**
 * Cart icon button that shows a numeric badge only when there is something in the cart.
 */
@Composable
fun MhbCartBadgeButton(
    cartCount: Int,
    onClick: () -> Unit,
) {
    IconButton(onClick = onClick) {
        // A count of zero or below gets no badge and a dimmed icon at 45% alpha. For example, 0
        // shows a faded cart, and 3 shows a full cart with a "3" badge.
        if (cartCount > 0) {
            BadgedBox(badge = { Badge { Text(cartCount.toString()) } }) {
                Icon(Icons.Default.ShoppingCart, contentDescription = "Cart")
            }
        } else {
            Icon(
                Icons.Default.ShoppingCart,
                contentDescription = "Cart",
                tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.45f),
            )
        }
    }
}

/**
 * Loading placeholder that matches the product grid's two columns and spacing, so swapping it for
 * real cards does not shift the layout.
 */
@Composable
fun MhbSkeletonGrid(modifier: Modifier = Modifier) {
    // One transition drives every cell, so all placeholders pulse in step. Alpha rises from 0.35
    // to 0.75 over 900 ms and then reverses, giving a full cycle of 1.8 s.
    val transition = rememberInfiniteTransition(label = "mhbSkel")
    val alpha by transition.animateFloat(
        initialValue = 0.35f,
        targetValue = 0.75f,
        animationSpec = infiniteRepeatable(
            animation = tween(900, easing = LinearEasing),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "mhbSkelA",
    )
    // Two fixed columns with six items give three rows of square cells.
    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        modifier = modifier.fillMaxWidth(),
        contentPadding = PaddingValues(bottom = 12.dp, top = 8.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        items(6) {
            // Placeholder cell pulsing with the shared alpha
            Box(
                Modifier
                    .fillMaxWidth()
                    .aspectRatio(1f)
                    .alpha(alpha)
                    .clip(RoundedCornerShape(14.dp))
                    .background(MaterialTheme.colorScheme.surfaceVariant),
            )
        }
    }
}

/**
 * Card for one catalog listing. Tap opens the listing, or first reveals it if it is sensitive.
 * Long press opens a menu of the actions the caller supplied.
 */
@Composable
fun MhbProductCard(
    item: CatalogDto,
    actions: MhbCardActions,
) {
    // Both flags are per-card UI state held in remember. They are lost when the card leaves
    // composition, so a revealed sensitive listing is veiled again after that.
    var revealSensitive by remember { mutableStateOf(false) }
    var menuOpen by remember { mutableStateOf(false) }
    // Only an explicit true counts as sensitive, so null or false shows the image normally. Once
    // revealed, the card stays unveiled while this state lives.
    val sensitive = item.isSensitive == true && !revealSensitive
    val soldOut = item.isOutOfStock()
    // A missing currency falls back to this code, and a missing price is treated as 0.0 for the
    // price checks below.
    val currency = item.currency ?: "AED"
    val price = item.price ?: 0.0
    val sale = item.salePrice
    val showSale = item.hasSale()
    // The non-null assertion requires hasSale() to be true only when salePrice is set, or this
    // line throws. Without a sale, a price of 40.0 displays 40.0, while 0.0 or a negative price
    // gives null.
    val displayPrice = if (showSale) sale!! else if (price > 0) price else null
    // A null display price is labelled FREE. Any other value goes through formatMoney with the
    // resolved currency.
    val priceText = when {
        displayPrice == null -> "FREE"
        else -> formatMoney(displayPrice, currency)
    }

    // The box anchors the long-press menu to the card
    Box {
        // Sold-out cards are drawn at 55% alpha but stay clickable. Long press opens the menu
        // whether or not the listing is veiled.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .alpha(if (soldOut) 0.55f else 1f)
                .combinedClickable(
                    onClick = {
                        // First tap on a sensitive listing only reveals it
                        if (sensitive) revealSensitive = true else actions.onOpen()
                    },
                    onLongClick = { menuOpen = true },
                ),
            shape = RoundedCornerShape(14.dp),
            color = MaterialTheme.colorScheme.surface,
            tonalElevation = 1.dp,
        ) {
            Column(Modifier.padding(bottom = 10.dp)) {
                // Square image area whose top corners are rounded to 14 dp, matching the card's
                // shape so the image does not poke past the card edge.
                Box(
                    Modifier
                        .fillMaxWidth()
                        .aspectRatio(1f)
                        .clip(RoundedCornerShape(topStart = 14.dp, topEnd = 14.dp))
                        .background(MaterialTheme.colorScheme.surfaceVariant),
                ) {
                    // Only the first image is used. If the helper returns null or blank, nothing
                    // is drawn and the surfaceVariant background shows instead. Sensitive images
                    // are drawn at 25% alpha beneath the veil.
                    MediaUrlHelper.absolute(item.images?.firstOrNull())?.takeIf { it.isNotBlank() }?.let { url ->
                        AsyncImage(
                            model = url,
                            contentDescription = item.title,
                            modifier = Modifier
                                .fillMaxSize()
                                .alpha(if (sensitive) 0.25f else 1f),
                            contentScale = ContentScale.Crop,
                        )
                    }
                    // The veil comes after the image in the Box, so it is stacked on top of it.
                    if (sensitive) {
                        Box(
                            Modifier
                                .fillMaxSize()
                                .background(Color(0xFF0C1B2A).copy(alpha = 0.55f)),
                            contentAlignment = Alignment.Center,
                        ) {
                            Text(
                                "Sensitive · 18+\nTap to reveal",
                                color = Color.White,
                                textAlign = TextAlign.Center,
                                style = MaterialTheme.typography.labelMedium,
                            )
                        }
                    }
                    // The badge row comes after the veil, so SALE, NEW and OUT badges stay visible
                    // even on veiled listings.
                    Row(
                        Modifier
                            .align(Alignment.TopStart)
                            .padding(8.dp),
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                    ) {
                        // Badges can combine and always appear in the order SALE, NEW, OUT. NEW
                        // needs justListed to be explicitly true.
                        if (showSale) MhbBadgeChip("SALE", Color(0xFFDC2626))
                        if (item.justListed == true) MhbBadgeChip("NEW", MhbTeal)
                        if (soldOut) MhbBadgeChip("OUT", Color(0xFF6B7280))
                    }
                }
                // A minimum height of 62 dp evens out card heights when a title fits on one line
                // or the seller row is absent.
                Column(
                    Modifier
                        .fillMaxWidth()
                        .heightIn(min = 62.dp)
                        .padding(horizontal = 8.dp, vertical = 4.dp),
                    verticalArrangement = Arrangement.spacedBy(0.dp),
                ) {
                    Text(
                        item.title ?: "",
                        style = MaterialTheme.typography.labelLarge,
                        fontWeight = FontWeight.SemiBold,
                        color = MaterialTheme.colorScheme.onSurface,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // businessName wins when it is non-null. A non-null blank businessName does
                    // not fall back to ownerName, and the check below then hides the seller row.
                    val seller = item.businessName ?: item.ownerName
                    // The whole seller row, verified icon included, is omitted when there is no
                    // usable name.
                    if (!seller.isNullOrBlank()) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                seller,
                                modifier = Modifier.weight(1f),
                                style = MaterialTheme.typography.labelSmall,
                                color = GlColors.marketMuted,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                            Spacer(Modifier.width(3.dp))
                            Icon(
                                Icons.Default.Verified,
                                contentDescription = "Registered seller",
                                modifier = Modifier.size(14.dp),
                                tint = MhbTeal,
                            )
                        }
                    }
                    Row(
                        verticalAlignment = Alignment.Bottom,
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        // The main price is the sale price when a sale shows, otherwise the
                        // regular price or FREE.
                        Text(
                            priceText,
                            color = MhbTeal,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.titleSmall,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        // The struck-through original is shown only for a sale with a positive
                        // regular price. For example, price 50 with sale 35 shows 35 in the accent
                        // colour, then 50 crossed out.
                        if (showSale && price > 0) {
                            Text(
                                formatMoney(price, currency),
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.labelSmall,
                                textDecoration = TextDecoration.LineThrough,
                                maxLines = 1,
                            )
                        }
                    }
                }
            }
        }

        // Every item sets menuOpen to false before running its callback, so the menu is already
        // closed by the time the action runs.
        DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
            DropdownMenuItem(
                text = { Text("Open") },
                onClick = {
                    menuOpen = false
                    actions.onOpen()
                },
            )
            // Open is always present. Message seller and Share appear only when the caller passes
            // those callbacks.
            actions.onMessageSeller?.let { msg ->
                DropdownMenuItem(
                    text = { Text("Message seller") },
                    onClick = {
                        menuOpen = false
                        msg()
                    },
                )
            }
            actions.onShare?.let { share ->
                DropdownMenuItem(
                    text = { Text("Share") },
                    onClick = {
                        menuOpen = false
                        share()
                    },
                )
            }
            // Add to cart needs a callback and is also hidden for sold-out listings, so an
            // out-of-stock item cannot be added from this menu.
            if (actions.onAddToCart != null && !soldOut) {
                DropdownMenuItem(
                    text = { Text("Add to cart") },
                    onClick = {
                        menuOpen = false
                        actions.onAddToCart?.invoke()
                    },
                )
            }
            // The icon and label read actions.wishlisted, which the card never changes itself.
            // After a toggle, the caller must pass the updated value for the menu to reflect it.
            if (actions.onToggleWishlist != null) {
                DropdownMenuItem(
                    text = {
                        Row {
                            Icon(
                                if (actions.wishlisted) Icons.Default.Favorite else Icons.Outlined.FavoriteBorder,
                                null,
                                modifier = Modifier.size(20.dp),
                            )
                            Spacer(Modifier.width(8.dp))
                            // The label tells the user what the next toggle will do: Remove
                            // wishlist when the item is already wishlisted, Wishlist otherwise.
                            Text(if (actions.wishlisted) "Remove wishlist" else "Wishlist")
                        }
                    },
                    onClick = {
                        menuOpen = false
                        actions.onToggleWishlist?.invoke()
                    },
                )
            }
        }
    }
}

/**
 * Small pill of bold white text on the given colour, used for the product card's status badges.
 */
@Composable
private fun MhbBadgeChip(label: String, bg: Color) {
    Text(
        label,
        modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .background(bg)
            .padding(horizontal = 8.dp, vertical = 4.dp),
        color = Color.White,
        style = MaterialTheme.typography.labelSmall,
        fontWeight = FontWeight.Bold,
        maxLines = 1,
    )
}

/**
 * Fixed-width tile with a square thumbnail and up to two lines of title, sized for a horizontal
 * strip of recently viewed items.
 */
@Composable
fun MhbRecentViewedChip(
    title: String,
    imageUrl: String?,
    onClick: () -> Unit,
) {
    // Long press is wired to an empty lambda, so it does nothing here; only a normal tap calls
    // onClick.
    Surface(
        modifier = Modifier
            .width(108.dp)
            .combinedClickable(onClick = onClick, onLongClick = {}),
        shape = RoundedCornerShape(12.dp),
        tonalElevation = 1.dp,
    ) {
        Column {
            Box(
                Modifier
                    .fillMaxWidth()
                    .aspectRatio(1f)
                    .background(MaterialTheme.colorScheme.surfaceVariant),
            ) {
                // When the helper yields null or a blank string, the thumbnail stays as the plain
                // surfaceVariant square.
                MediaUrlHelper.absolute(imageUrl)?.takeIf { it.isNotBlank() }?.let { url ->
                    AsyncImage(
                        model = url,
                        contentDescription = title,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                    )
                }
            }
            Text(
                title,
                modifier = Modifier.padding(8.dp),
                style = MaterialTheme.typography.labelSmall,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * Pure function that builds the plain text handed to the share sheet.
 */
fun shareListingText(title: String?, uuid: String?): String {
    // The title is trimmed, and a null, empty or all-whitespace title becomes "Listing".
    val t = title?.trim().orEmpty().ifBlank { "Listing" }
    val id = uuid?.trim().orEmpty()
    // A usable id adds a second line with an item link ending in that id. For example, (" Lamp ",
    // " abc ") gives "Lamp — Lumora Market" and then the link ending in abc. A null or blank id
    // gives the first line only.
    return if (id.isNotBlank()) {
        "$t — Lumora Market\nhttps://lumora.example/messenger/market/items/$id"
    } else {
        "$t — Lumora Market"
    }
}

/**
 * Returns a callback taking a title and an id that opens the system share chooser with the text
 * from shareListingText.
 */
@Composable
fun rememberShareListingLauncher(): (String?, String?) -> Unit {
    val context = LocalContext.current
    // remember has no keys, so the same lambda is returned on every recomposition and keeps the
    // context captured in the first composition.
    return remember {
        { title: String?, uuid: String? ->
            val intent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, shareListingText(title, uuid))
            }
            // Wrapping the send intent in a chooser makes the system show the target picker titled
            // "Share listing" on each share.
            context.startActivity(Intent.createChooser(intent, "Share listing"))
        }
    }
}
