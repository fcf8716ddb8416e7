/*
 * Loads one marketplace listing by uuid and renders it as a lazy column, with all screen state
 * held in remembered Compose state. A LaunchedEffect keyed on the uuid fetches the listing,
 * selects its first variant and records it in the recently-viewed list of the optional token
 * store. Until the listing arrives, a spinner or an error text fills the body. Stock and unit
 * price are worked out again on every recomposition from the selected variant, falling back to
 * listing-level fields. Cart and buy share one confirmAction state: the action buttons set it, and
 * a dialog at the end runs the repository call and reports into info or error, with busy disabling
 * the actions while a call runs.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.TokenStore
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.CatalogDto
import com.qualeno.messenger.data.api.CatalogVariantDto
import com.qualeno.messenger.ui.theme.GlColors
import com.qualeno.messenger.ui.theme.formatMoney
import kotlinx.coroutines.launch

/**
 * One catalog listing (`listing/{uuid}`): its images, price, stock, options and quantity, the
 * seller's storefront, and the actions of [ListingDetailActions] (message seller, add to cart, buy
 * now) plus an audio call to the seller. Cart and buy ask for a confirmation first.
 */
@Composable
fun ListingDetailScreen(
    repo: CommerceRepository,
    chatRepo: ChatRepository,
    listingUuid: String,
    onBack: () -> Unit,
    onOpenChat: (conversationId: String, title: String, type: String?) -> Unit,
    onStartCall: (conversationUuid: String, title: String, mediaMode: String, peerUserId: Long?) -> Unit,
    onOpenStorefront: (businessUuid: String, shopTitle: String) -> Unit,
    tokens: TokenStore? = null,
) {
    // These MutableState objects are passed as they are to ListingDetailActions, so a call started
    // there or here disables the same buttons and writes to the same error text.
    val scope = rememberCoroutineScope()
    val item = remember { mutableStateOf<CatalogDto?>(null) }
    val loading = remember { mutableStateOf(true) }
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val info = remember { mutableStateOf<String?>(null) }
    // Read once when first composed; with no token store it starts false.
    val wishlisted = remember { mutableStateOf(tokens?.isMarketWishlisted(listingUuid) == true) }
    // Holds null, "cart" or "buy"; any non-null value opens the confirmation dialog further down.
    val confirmAction = remember { mutableStateOf<String?>(null) }
    val selectedVariant = remember { mutableStateOf<CatalogVariantDto?>(null) }
    // Starts at 1, and the minus button is disabled at 1, so the row never offers less than one.
    val quantity = remember { mutableIntStateOf(1) }
    val shareListing = rememberShareListingLauncher()

    // Keyed on listingUuid, so a new uuid fetches again; loading turns true first so an empty body
    // shows a spinner rather than the not-found text.
    LaunchedEffect(listingUuid) {
        loading.value = true
        runCatching { repo.marketplaceItem(listingUuid) }
            .onSuccess { dto ->
                item.value = dto
                // Null when the listing has no variants, which makes stock and price fall back to
                // listing-level fields.
                selectedVariant.value = dto.variants?.firstOrNull()
                // Runs only on success, so a failed load is never added to the recently viewed
                // list.
                tokens?.pushRecentMarketViewed(listingUuid, dto.title, dto.images?.firstOrNull())
            }
            .onFailure { error.value = ApiError.message(it) }
        // Cleared after either outcome, so on failure the body swaps the spinner for the error
        // message.
        loading.value = false
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { ListingTitleText(item.value) },
                navigationIcon = { ListingBackButton(onBack) },
                actions = {
                    item.value?.let { listing ->
                        IconButton(onClick = ShareListingClick(shareListing, listing)) {
                            Icon(Icons.Outlined.Share, contentDescription = "Share listing")
                        }
                    }
                    ListingTopBarActions(tokens, listingUuid, item, wishlisted, info)
                },
            )
        },
    ) { padding ->
        val listing = item.value
        // With no listing there is nothing to price or buy, so the early return also skips the
        // list and the confirmation dialog.
        if (listing == null) {
            Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                if (loading.value) CircularProgressIndicator() else Text(error.value ?: "Listing not found")
            }
            return@Scaffold
        }
        val images = listing.images.orEmpty()
        val variants = listing.variants.orEmpty()
        val variantStock = selectedVariant.value?.stockQty
        // inStock false makes it out of stock whatever the counts say; otherwise counts matter
        // only when trackStock is true. Example: a selected variant with stockQty 0 is out of
        // stock even if listing.stockQty is 5; with no variant count and no listing count the
        // value falls to 0, which also counts as out of stock.
        val oos = listing.inStock == false ||
            (listing.trackStock == true && (variantStock ?: listing.stockQty ?: 0) <= 0)
        // A variant's sale price wins over its own price; if neither is set, or no variant is
        // selected, the listing's effectivePrice, salePrice, then price are tried. Example:
        // variant price 40 with no sale price gives 40. If all are null the price row and the
        // dialog total are left out.
        val unitPrice = selectedVariant.value?.let { it.salePrice ?: it.price }
            ?: listing.effectivePrice ?: listing.salePrice ?: listing.price
        val currency = listing.currency ?: "AED"
        LazyColumn(Modifier.fillMaxSize().padding(padding)) {
            item {
                if (images.isEmpty()) {
                    Box(
                        Modifier.fillMaxWidth().height(220.dp).background(MaterialTheme.colorScheme.surfaceVariant),
                        contentAlignment = Alignment.Center,
                    ) { Text("No photos", color = MaterialTheme.colorScheme.onSurfaceVariant) }
                } else {
                    val pagerState = rememberPagerState(pageCount = PagerPageCount(images))
                    // Keyed on images and listing, so the page content object is rebuilt only when
                    // either changes, not on every recomposition.
                    val pageContent = remember(images, listing) { PagerImageContent(images, listing) }
                    HorizontalPager(state = pagerState, modifier = Modifier.fillMaxWidth().height(280.dp)) { page ->
                        pageContent.invoke(this, page)
                    }
                }
            }
            item {
                Column(Modifier.padding(horizontal = 12.dp, vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text(listing.title ?: "Listing", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.SemiBold)
                    if (unitPrice != null) {
                        // A non-blank priceLabel replaces the formatted amount, but only while
                        // some unit price exists.
                        Text(
                            listing.priceLabel?.takeIf { it.isNotBlank() } ?: formatMoney(unitPrice, currency),
                            color = GlColors.HubAccent,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.titleMedium,
                        )
                    }
                    StockBadge(if (oos) GlColors.Danger else GlColors.Success, oos).invoke()
                    val bizUuid = listing.businessProfileUuid
                    // The link appears only for a non-blank business uuid; the same fallback title
                    // is shown and passed to the callback.
                    if (!bizUuid.isNullOrBlank()) {
                        val shopTitle = listing.businessName?.takeIf { it.isNotBlank() } ?: "Shop"
                        TextButton(onClick = { onOpenStorefront(bizUuid, shopTitle) }) { Text("Visit $shopTitle") }
                    }
                    listing.description?.takeIf { it.isNotBlank() }?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
                }
            }
            // Chips write selectedVariant, so picking one changes oos, unitPrice and the variant
            // key sent with an order on the next recomposition.
            if (variants.isNotEmpty()) {
                item {
                    LazyRow(
                        Modifier.fillMaxWidth().padding(horizontal = 12.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) { variantChips(variants, selectedVariant) }
                }
            }
            item {
                Row(
                    Modifier.padding(horizontal = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Text("Quantity")
                    // Only the lower bound is enforced by this row; the plus button is always
                    // enabled, and any upper limit is left to setListingQuantity.
                    TextButton(
                        onClick = { setListingQuantity(quantity, quantity.intValue - 1) },
                        enabled = quantity.intValue > 1,
                    ) { Text("−") }
                    Text(quantity.intValue.toString(), fontWeight = FontWeight.SemiBold)
                    TextButton(onClick = { setListingQuantity(quantity, quantity.intValue + 1) }) { Text("+") }
                }
            }
            // Each message shows whenever it is set; both can appear together.
            item {
                error.value?.let { Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(horizontal = 12.dp)) }
                info.value?.let { Text(it, color = GlColors.HubAccent, modifier = Modifier.padding(horizontal = 12.dp)) }
            }
            item {
                ListingDetailActions(oos, listing, busy, scope, chatRepo, onOpenChat, error, confirmAction)
            }
            item {
                val ownerId = listing.ownerUserId
                OutlinedButton(
                    onClick = {
                        if (ownerId != null) {
                            // busy is set and the old error cleared before launching, so the
                            // button disables at once; this handler never resets busy itself, and
                            // StartAudioCall is given busy and error.
                            busy.value = true
                            error.value = null
                            scope.launch { StartAudioCall(chatRepo, ownerId, onStartCall, listing, busy, error).start() }
                        }
                    },
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp),
                    enabled = !busy.value && ownerId != null,
                ) { Text("Call seller") }
            }
        }

        // The dialog lives inside the loaded branch, so it can only open once a listing is shown.
        val action = confirmAction.value
        if (action != null) {
            val buy = action == "buy"
            // Read when the dialog composes, so the order carries whichever variant is selected at
            // that moment.
            val variantKey = selectedVariant.value?.key
            AlertDialog(
                onDismissRequest = { confirmAction.value = null },
                title = { Text(if (buy) "Buy now?" else "Add to cart?") },
                text = {
                    val total = unitPrice?.let { " · " + formatMoney(it * quantity.intValue, currency) }.orEmpty()
                    Text("${quantity.intValue} × ${listing.title ?: "Listing"}$total")
                },
                confirmButton = {
                    TextButton(
                        onClick = {
                            confirmAction.value = null
                            val uuid = listing.uuid
                            if (uuid != null) {
                                // The dialog was already closed by clearing confirmAction; the old
                                // info and error are cleared so only this call's outcome shows.
                                // Nothing happens when the listing has no uuid.
                                busy.value = true
                                error.value = null
                                info.value = null
                                scope.launch {
                                    // The same quantity and variant key go to either call; only
                                    // the repository method and the success text differ.
                                    if (buy) {
                                        // Paid from the wallet into escrow by the order itself.
                                        runCatching { repo.placeOrder(uuid, quantity = quantity.intValue, variantKey = variantKey) }
                                            .onSuccess { info.value = "Order placed · paid into escrow" }
                                            .onFailure { error.value = ApiError.message(it) }
                                    } else {
                                        runCatching { repo.addToCart(uuid, quantity = quantity.intValue, variantKey = variantKey) }
                                            .onSuccess { info.value = "Added to cart" }
                                            .onFailure { error.value = ApiError.message(it) }
                                    }
                                    // Reset in the same coroutine after success or failure, which
                                    // re-enables the actions either way.
                                    busy.value = false
                                }
                            }
                        },
                    ) { Text(if (buy) "Buy" else "Add") }
                },
                dismissButton = { TextButton(onClick = { confirmAction.value = null }) { Text("Cancel") } },
            )
        }
    }
}
