package com.qualeno.messenger.ui.market

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.net.toUri
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.ShippingAddressDto
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.CatalogDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * A shop's storefront (route `storefront/{communityUuid}/{title}`): its published catalogue as a
 * grid filtered by collection (menu group), the buyer's cart with checkout from the wallet, a Stripe
 * wallet top-up when the cart needs one, and the share menu of the catalogue link.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StorefrontScreen(
    businessUuid: String,
    title: String,
    commerce: CommerceRepository,
    onBack: () -> Unit,
    onOpenListing: (id: String) -> Unit,
    onSendCatalogueInChat: ((String, String) -> Unit)? = null,
) {
    val context = LocalContext.current
    val clipboard = LocalClipboardManager.current
    val scope = rememberCoroutineScope()
    val name = remember { mutableStateOf(title) }
    val catalogs = remember { mutableStateOf<List<CatalogDto>>(emptyList()) }
    val catalogueUrl = remember { mutableStateOf("") }
    val businessSlug = remember { mutableStateOf("") }
    val loading = remember { mutableStateOf(true) }
    val info = remember { mutableStateOf<String?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    val showShareMenu = remember { mutableStateOf(false) }
    val collectionFilter = remember { mutableStateOf<String?>(null) }
    val catalogListState = rememberLazyListState()
    val cartBusy = remember { mutableStateOf(false) }
    val confirmCheckout = remember { mutableStateOf(false) }
    val addresses = remember { mutableStateOf<List<ShippingAddressDto>>(emptyList()) }
    val selectedAddressId = remember { mutableStateOf<String?>(null) }
    val balance = remember { mutableStateOf<Double?>(null) }
    val currency = remember { mutableStateOf("AED") }
    val cartCount = remember { mutableStateOf(0) }
    val cartSubtotal = remember { mutableStateOf(0.0) }
    val cartHint = remember { mutableStateOf<String?>(null) }
    val cartViewCatalogueHint = remember { mutableStateOf<String?>(null) }
    val cartAddItemsCta = remember { mutableStateOf<String?>(null) }
    val cartEscrowHonesty = remember { mutableStateOf<String?>(null) }
    val cartCheckoutHonesty = remember { mutableStateOf<String?>(null) }
    val cartBusyHint = remember { mutableStateOf<String?>(null) }
    val cartErrorHint = remember { mutableStateOf<String?>(null) }
    val cartWalletHonesty = remember { mutableStateOf<String?>(null) }
    val cartMetaHonesty = remember { mutableStateOf<String?>(null) }
    val cartRetryHint = remember { mutableStateOf<String?>(null) }
    val cartCheckoutBusyHint = remember { mutableStateOf<String?>(null) }
    val cartCheckoutErrorHint = remember { mutableStateOf<String?>(null) }
    val cartAddBusyHint = remember { mutableStateOf<String?>(null) }
    val cartLoadBusyHint = remember { mutableStateOf<String?>(null) }
    val cartDismissHint = remember { mutableStateOf<String?>(null) }
    val cartCheckoutDismissHint = remember { mutableStateOf<String?>(null) }
    val cartSyncSuccessHonesty = remember { mutableStateOf<String?>(null) }
    val cartMetaEnforceHonesty = remember { mutableStateOf<String?>(null) }
    val cartCanCheckout = remember { mutableStateOf(false) }
    val cartCanPayNow = remember { mutableStateOf(false) }
    val cartNeedsStripeTopup = remember { mutableStateOf(false) }
    val cartTopupShortfall = remember { mutableStateOf(0.0) }
    val cartSuggestedTopup = remember { mutableStateOf<Double?>(null) }
    val cartPayAfterStripeHint = remember { mutableStateOf<String?>(null) }
    val cartFeeLabel = remember { mutableStateOf<String?>(null) }
    val cartFeeError = remember { mutableStateOf<String?>(null) }

    val refresh = remember {
        StorefrontRefreshAction(
            error, scope, commerce, cartCount, cartSubtotal, cartHint, cartViewCatalogueHint, cartAddItemsCta,
            cartEscrowHonesty, cartCheckoutHonesty, cartBusyHint, cartErrorHint, cartWalletHonesty,
            cartMetaHonesty, cartRetryHint, cartCheckoutBusyHint, cartCheckoutErrorHint, cartAddBusyHint,
            cartLoadBusyHint, cartDismissHint, cartCheckoutDismissHint, cartSyncSuccessHonesty,
            cartMetaEnforceHonesty, cartCanCheckout, cartCanPayNow, cartNeedsStripeTopup, cartTopupShortfall,
            cartSuggestedTopup, cartPayAfterStripeHint, cartFeeLabel, cartFeeError, balance, currency,
        )
    }

    // The storefront, the cart and the wallet load when the screen opens; the buyer's addresses
    // feed the checkout's address choice.
    LaunchedEffect(businessUuid) {
        loading.value = true
        runCatching { commerce.storefront(businessUuid) }
            .onSuccess { response ->
                val business = response.business
                name.value = business?.displayName?.takeIf { it.isNotBlank() } ?: title
                catalogs.value = business?.catalogs.orEmpty()
                catalogueUrl.value = business?.catalogueUrl.orEmpty()
                businessSlug.value = business?.slug.orEmpty()
            }
            .onFailure { error.value = ApiError.message(it) }
        loading.value = false
        refresh()
        runCatching { commerce.addresses() }.onSuccess { response ->
            addresses.value = response.addresses
            if (selectedAddressId.value == null) selectedAddressId.value = response.defaultId ?: addresses.value.firstOrNull()?.id
        }
    }

    val catalogueCollections = catalogs.value.mapNotNull { it.menuGroup?.takeIf { g -> g.isNotBlank() } }.distinct()
    val visibleCatalogs = collectionFilter.value?.let { f -> catalogs.value.filter { it.menuGroup == f } } ?: catalogs.value

    Scaffold(
        topBar = {
            TopAppBar(
                title = storefrontNameText(name),
                navigationIcon = storefrontBackButton(onBack),
                actions = {
                    StorefrontTopBarActions(
                        showShareMenu, catalogueUrl, businessSlug, clipboard, info, context, name,
                        onSendCatalogueInChat = { url, shopName ->
                            sendCatalogueAction(showShareMenu, url, onSendCatalogueInChat, mutableStateOf(shopName), context, info)()
                        },
                    ).invoke(this)
                },
            )
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            info.value?.let { Text(it, Modifier.padding(horizontal = 16.dp), color = MaterialTheme.colorScheme.primary) }
            error.value?.let { Text(it, Modifier.padding(horizontal = 16.dp), color = MaterialTheme.colorScheme.error) }
            if (loading.value) Text("Loading catalogue…", Modifier.padding(16.dp))
            if (cartCount.value <= 0) {
                StorefrontColumnContent(
                    cartAddItemsCta, cartHint, cartViewCatalogueHint, scope, catalogListState, catalogs, info,
                    catalogueUrl, context,
                ).invoke()
            } else {
                Column(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text("Cart: ${cartCount.value} item(s) · ${"%.2f".format(cartSubtotal.value)} ${currency.value}")
                    balance.value?.let { Text("Wallet: ${"%.2f".format(it)} ${currency.value}", style = MaterialTheme.typography.bodySmall) }
                    cartEscrowHonesty.value?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Button(
                            onClick = StorefrontCheckoutClick(
                                cartNeedsStripeTopup, cartSuggestedTopup, cartTopupShortfall, scope, cartBusy, commerce,
                                context, error, info, balance, cartCount, cartSubtotal, cartHint, cartViewCatalogueHint,
                                cartAddItemsCta, cartEscrowHonesty, cartCheckoutHonesty, cartBusyHint, cartErrorHint,
                                cartWalletHonesty, cartMetaHonesty, cartRetryHint, cartCheckoutBusyHint,
                                cartCheckoutErrorHint, cartAddBusyHint, cartLoadBusyHint, cartDismissHint,
                                cartCheckoutDismissHint, cartSyncSuccessHonesty, cartMetaEnforceHonesty, cartCanCheckout,
                                cartCanPayNow, cartPayAfterStripeHint, cartFeeLabel, cartFeeError, currency, confirmCheckout,
                            ),
                            enabled = !cartBusy.value,
                            content = { StorefrontCheckoutLabel(cartCount, cartNeedsStripeTopup).invoke(this) },
                        )
                        if (cartNeedsStripeTopup.value) {
                            OutlinedButton(
                                onClick = StorefrontStripeTopUpAction(
                                    cartSuggestedTopup, cartTopupShortfall, cartNeedsStripeTopup, scope, cartBusy, commerce,
                                    context, error, info, balance, cartCount, cartSubtotal, cartHint, cartViewCatalogueHint,
                                    cartAddItemsCta, cartEscrowHonesty, cartCheckoutHonesty, cartBusyHint, cartErrorHint,
                                    cartWalletHonesty, cartMetaHonesty, cartRetryHint, cartCheckoutBusyHint,
                                    cartCheckoutErrorHint, cartAddBusyHint, cartLoadBusyHint, cartDismissHint,
                                    cartCheckoutDismissHint, cartSyncSuccessHonesty, cartMetaEnforceHonesty,
                                    cartCanCheckout, cartCanPayNow, cartPayAfterStripeHint, cartFeeLabel, cartFeeError,
                                    currency, confirmCheckout,
                                ),
                                enabled = !cartBusy.value,
                            ) { StorefrontTopUpLabel(cartNeedsStripeTopup, cartSuggestedTopup, currency).invoke(this) }
                        }
                    }
                    cartPayAfterStripeHint.value?.takeIf { cartNeedsStripeTopup.value }?.let {
                        Text(it, style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
            if (catalogueCollections.isNotEmpty()) {
                LazyRow(
                    state = catalogListState,
                    modifier = Modifier.padding(horizontal = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    item { StorefrontCollectionAllChip(collectionFilter).invoke(this) }
                    items(catalogueCollections, key = StorefrontCollectionKeyIdentity) { collection ->
                        FilterChip(
                            selected = collectionFilter.value == collection,
                            onClick = { collectionFilter.value = collection },
                            label = { Text(collection) },
                        )
                    }
                }
            }
            if (!loading.value && catalogs.value.isEmpty()) {
                Text("No items in this catalogue yet", Modifier.padding(16.dp))
            }
            LazyVerticalGrid(
                columns = GridCells.Adaptive(160.dp),
                modifier = Modifier.fillMaxWidth().weight(1f),
            ) {
                StorefrontGridItems(
                    visibleCatalogs, onOpenListing, scope, info, cartBusy, commerce, error, cartCount, cartSubtotal,
                    cartHint, cartViewCatalogueHint, cartAddItemsCta, cartEscrowHonesty, cartCheckoutHonesty,
                    cartBusyHint, cartErrorHint, cartWalletHonesty, cartMetaHonesty, cartRetryHint,
                    cartCheckoutBusyHint, cartCheckoutErrorHint, cartAddBusyHint, cartLoadBusyHint, cartDismissHint,
                    cartCheckoutDismissHint, cartSyncSuccessHonesty, cartMetaEnforceHonesty, cartCanCheckout,
                    cartCanPayNow, cartNeedsStripeTopup, cartTopupShortfall, cartSuggestedTopup,
                    cartPayAfterStripeHint, cartFeeLabel, cartFeeError, balance, currency,
                    onBookService = { _, _ -> info.value = "Open Services to book this offering" },
                    businessUuid = businessUuid,
                    selectedAddressId = selectedAddressId,
                ).invoke(this)
            }
        }
    }

    // Checkout asks once more, with the delivery address, before the wallet pays.
    if (confirmCheckout.value) {
        AlertDialog(
            onDismissRequest = { confirmCheckout.value = false },
            title = { Text("Checkout cart") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text("Pay ${"%.2f".format(cartSubtotal.value)} ${currency.value} from the wallet (held in escrow until delivery).")
                    cartFeeLabel.value?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                    if (addresses.value.isEmpty()) Text("No saved address: the seller arranges delivery in chat.")
                    val pickAddress = StorefrontAddressSelection(selectedAddressId)
                    addresses.value.forEach { address ->
                        val id = address.id ?: return@forEach
                        FilterChip(
                            selected = selectedAddressId.value == id,
                            onClick = { pickAddress(id) },
                            label = { Text(listOfNotNull(address.name, address.line1, address.city).joinToString(", ")) },
                        )
                    }
                }
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        cartBusy.value = true
                        scope.launch {
                            storefrontCheckout(
                                scope, commerce, selectedAddressId, confirmCheckout, info, balance, currency, cartCount,
                                cartSubtotal, cartHint, cartViewCatalogueHint, cartAddItemsCta, cartEscrowHonesty,
                                cartCheckoutHonesty, cartBusyHint, cartErrorHint, cartWalletHonesty, cartMetaHonesty,
                                cartRetryHint, cartCheckoutBusyHint, cartCheckoutErrorHint, cartAddBusyHint,
                                cartLoadBusyHint, cartDismissHint, cartCheckoutDismissHint, cartSyncSuccessHonesty,
                                cartMetaEnforceHonesty, cartCanCheckout, cartCanPayNow, cartNeedsStripeTopup,
                                cartTopupShortfall, cartSuggestedTopup, cartPayAfterStripeHint, cartFeeLabel, cartFeeError,
                                error, cartBusy,
                            )
                        }
                    },
                    enabled = !cartBusy.value,
                ) { Text("Pay from wallet") }
            },
            dismissButton = { TextButton(onClick = { confirmCheckout.value = false }) { Text("Cancel") } },
        )
    }
}

/** Reloads the buyer's cart into the storefront's cart states; a failure lands in [error]. */
internal fun refreshCart(
    scope: CoroutineScope,
    commerce: CommerceRepository,
    cartCount: MutableState<Int>,
    cartSubtotal: MutableState<Double>,
    cartHint: MutableState<String?>,
    cartViewCatalogueHint: MutableState<String?>,
    cartAddItemsCta: MutableState<String?>,
    cartEscrowHonesty: MutableState<String?>,
    cartCheckoutHonesty: MutableState<String?>,
    cartBusyHint: MutableState<String?>,
    cartErrorHint: MutableState<String?>,
    cartWalletHonesty: MutableState<String?>,
    cartMetaHonesty: MutableState<String?>,
    cartRetryHint: MutableState<String?>,
    cartCheckoutBusyHint: MutableState<String?>,
    cartCheckoutErrorHint: MutableState<String?>,
    cartAddBusyHint: MutableState<String?>,
    cartLoadBusyHint: MutableState<String?>,
    cartDismissHint: MutableState<String?>,
    cartCheckoutDismissHint: MutableState<String?>,
    cartSyncSuccessHonesty: MutableState<String?>,
    cartMetaEnforceHonesty: MutableState<String?>,
    cartCanCheckout: MutableState<Boolean>,
    cartCanPayNow: MutableState<Boolean>,
    cartNeedsStripeTopup: MutableState<Boolean>,
    cartTopupShortfall: MutableState<Double>,
    cartSuggestedTopup: MutableState<Double?>,
    cartPayAfterStripeHint: MutableState<String?>,
    cartFeeLabel: MutableState<String?>,
    cartFeeError: MutableState<String?>,
    balance: MutableState<Double?>,
    currency: MutableState<String>,
    error: MutableState<String?>,
) {
    scope.launch {
        runCatching { commerce.cart() }
            .onSuccess { cart ->
                cartCount.value = cart.itemCount ?: cart.items.sumOf { it.quantity ?: 1 }
                cartSubtotal.value = cart.subtotal ?: 0.0
                cartHint.value = cart.emptyHint ?: cart.checkoutHint
                cartViewCatalogueHint.value = cart.viewCatalogueHint
                cartAddItemsCta.value = cart.addItemsCta
                cartEscrowHonesty.value = cart.escrowHonesty
                cartCheckoutHonesty.value = cart.checkoutHonesty
                cartBusyHint.value = cart.busyHint
                cartErrorHint.value = cart.errorHint
                cartWalletHonesty.value = cart.walletHonesty
                cartMetaHonesty.value = cart.metaHonesty
                cartRetryHint.value = cart.retryHint
                cartCheckoutBusyHint.value = cart.checkoutBusyHint
                cartCheckoutErrorHint.value = cart.checkoutErrorHint
                cartAddBusyHint.value = cart.addBusyHint
                cartLoadBusyHint.value = cart.loadBusyHint
                cartDismissHint.value = cart.dismissHint
                cartCheckoutDismissHint.value = cart.checkoutDismissHint
                cartSyncSuccessHonesty.value = cart.syncSuccessHonesty
                cartMetaEnforceHonesty.value = cart.metaEnforceHonesty
                cartCanCheckout.value = cart.canCheckout ?: (cart.items.isNotEmpty())
                cartCanPayNow.value = cart.canPayNow ?: false
                cartNeedsStripeTopup.value = cart.needsStripeTopup ?: false
                cartTopupShortfall.value = cart.topupShortfall ?: 0.0
                cartSuggestedTopup.value = cart.suggestedTopupAmount
                cartPayAfterStripeHint.value = cart.payAfterStripeHint
                cartFeeLabel.value = cart.stripeFeePreview?.feeLabel
                cartFeeError.value = cart.stripeFeeError
                cart.walletAvailableBalance?.let { balance.value = it }
                cart.walletCurrency?.takeIf { it.isNotBlank() }?.let { currency.value = it }
            }
            .onFailure { error.value = ApiError.message(it) }
    }
}

/** Reloads the wallet's available balance and currency; a failure keeps what is shown. */
internal fun storefrontLoadWallet(
    scope: CoroutineScope,
    commerce: CommerceRepository,
    balance: MutableState<Double?>,
    currency: MutableState<String>,
) {
    scope.launch {
        runCatching { commerce.wallet() }.onSuccess { wallet ->
            balance.value = wallet?.availableBalance
            wallet?.currency?.takeIf { it.isNotBlank() }?.let { currency.value = it }
        }
    }
}

/**
 * Starts a Stripe wallet top-up of [amount]: the checkout page opens in the browser and the cart is
 * reloaded afterwards (the wallet is credited by the payment, not here). With [openAfter] the
 * checkout confirmation opens once the top-up has started.
 */
internal fun startStripeTopUp(
    scope: CoroutineScope,
    cartBusy: MutableState<Boolean>,
    commerce: CommerceRepository,
    context: Context,
    error: MutableState<String?>,
    info: MutableState<String?>,
    balance: MutableState<Double?>,
    cartCount: MutableState<Int>,
    cartSubtotal: MutableState<Double>,
    cartHint: MutableState<String?>,
    cartViewCatalogueHint: MutableState<String?>,
    cartAddItemsCta: MutableState<String?>,
    cartEscrowHonesty: MutableState<String?>,
    cartCheckoutHonesty: MutableState<String?>,
    cartBusyHint: MutableState<String?>,
    cartErrorHint: MutableState<String?>,
    cartWalletHonesty: MutableState<String?>,
    cartMetaHonesty: MutableState<String?>,
    cartRetryHint: MutableState<String?>,
    cartCheckoutBusyHint: MutableState<String?>,
    cartCheckoutErrorHint: MutableState<String?>,
    cartAddBusyHint: MutableState<String?>,
    cartLoadBusyHint: MutableState<String?>,
    cartDismissHint: MutableState<String?>,
    cartCheckoutDismissHint: MutableState<String?>,
    cartSyncSuccessHonesty: MutableState<String?>,
    cartMetaEnforceHonesty: MutableState<String?>,
    cartCanCheckout: MutableState<Boolean>,
    cartCanPayNow: MutableState<Boolean>,
    cartNeedsStripeTopup: MutableState<Boolean>,
    cartTopupShortfall: MutableState<Double>,
    cartSuggestedTopup: MutableState<Double?>,
    cartPayAfterStripeHint: MutableState<String?>,
    cartFeeLabel: MutableState<String?>,
    cartFeeError: MutableState<String?>,
    currency: MutableState<String>,
    confirmCheckout: MutableState<Boolean>,
    amount: Double,
    openAfter: Boolean = false,
) {
    cartBusy.value = true
    scope.launch {
        runCatching { commerce.walletTopUpCheckout(amount) }
            .onSuccess { response ->
                val url = response.checkoutUrl
                if (!url.isNullOrBlank()) {
                    try {
                        context.startActivity(Intent(Intent.ACTION_VIEW, url.toUri()))
                        info.value = "Finish the Stripe payment, then checkout"
                        if (openAfter) confirmCheckout.value = true
                    } catch (e: ActivityNotFoundException) {
                        error.value = "Could not open Stripe Checkout"
                    }
                } else {
                    error.value = response.message ?: "Checkout unavailable — try again"
                }
            }
            .onFailure { error.value = ApiError.message(it) }
        cartBusy.value = false
        storefrontLoadWallet(scope, commerce, balance, currency)
        refreshCart(
            scope, commerce, cartCount, cartSubtotal, cartHint, cartViewCatalogueHint, cartAddItemsCta,
            cartEscrowHonesty, cartCheckoutHonesty, cartBusyHint, cartErrorHint, cartWalletHonesty,
            cartMetaHonesty, cartRetryHint, cartCheckoutBusyHint, cartCheckoutErrorHint,
            cartAddBusyHint, cartLoadBusyHint, cartDismissHint, cartCheckoutDismissHint,
            cartSyncSuccessHonesty, cartMetaEnforceHonesty, cartCanCheckout, cartCanPayNow,
            cartNeedsStripeTopup, cartTopupShortfall, cartSuggestedTopup, cartPayAfterStripeHint,
            cartFeeLabel, cartFeeError, balance, currency, error,
        )
    }
}
