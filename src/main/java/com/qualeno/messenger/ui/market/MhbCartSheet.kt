/*
 * Renders the market cart and runs its checkout. MhbCartBody draws the lines and sends quantity
 * changes, removals and checkout through CommerceRepository, but it keeps no copy of the cart: it
 * reports back through onChanged and onCheckoutDone, and the caller supplies fresh lines.
 * MhbCartBottomSheet and MhbCartOverlay both host that body. The overlay owns the cart and address
 * state, fills it from the server on first composition, and refetches the cart each time the body
 * reports a change. The address dialog passes a newly saved id into the overlay's selection before
 * the list reloads, and the selected id is what checkout is sent with.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.CartLineDto
import com.qualeno.messenger.data.api.ShippingAddressDto
import com.qualeno.messenger.ui.theme.formatMoney
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Itemised cart with escrow checkout through the in-app wallet (not Meta / WA Pay).
 */
@Composable
fun MhbCartBody(
    commerce: CommerceRepository,
    lines: List<CartLineDto>,
    subtotal: Double?,
    currency: String,
    addressId: String?,
    showClose: Boolean,
    onClose: () -> Unit,
    onChanged: () -> Unit,
    onCheckoutDone: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Requests run in this scope, which is tied to the body's place in composition, so they are
    // cancelled when the body leaves the screen.
    val scope = rememberCoroutineScope()
    // One flag is shared by every row button, the checkout button and Close. It is set before each
    // request is launched and cleared when the request ends, so these controls cannot start
    // another request while one is still running.
    var busy by remember { mutableStateOf(false) }
    // Holds the last failure message. A later successful row action clears it, but a successful
    // checkout does not.
    var errorText by remember { mutableStateOf<String?>(null) }
    // Quantities the server has accepted but the passed lines do not show yet; new lines reset it.
    val pendingQty = remember(lines) { mutableStateMapOf<Pair<String, String?>, Int>() }

    // The column scrolls on its own, so a long cart stays reachable inside a sheet or a weighted
    // slot.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Default.ShoppingCart, contentDescription = null)
            Spacer(Modifier.width(8.dp))
            Text("Cart", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
        }
        Text(
            "Corvana wallet escrow · not Meta / WA Pay",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
        )
        // Failures show at the top, above the lines, and only while a message is set.
        errorText?.let {
            Text(
                it,
                color = MaterialTheme.colorScheme.error,
            )
        }
        // An empty cart shows only a message and no checkout button. Close still appears if
        // showClose is set.
        if (lines.isEmpty()) {
            Text("Cart is empty — add items from Market or a shop catalogue.")
        } else {
            // If both ids are missing or blank, lineId is null and all three buttons on that row
            // stay disabled.
            lines.forEach { line ->
                // Prefer the catalogue id, fall back to the cart line uuid.
                val lineId = line.catalogUuid?.takeIf { it.isNotBlank() }
                    ?: line.uuid?.takeIf { it.isNotBlank() }
                // A blank or whitespace-only option is treated as no option, so it gets the same
                // pendingQty key and the same repository argument as a line without a variant.
                val variant = line.variantKey?.trim()?.takeIf { it.isNotBlank() }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Weight 1 gives the text block the space left over, so the three buttons keep
                    // their size next to long titles.
                    Column(modifier = Modifier.weight(1f)) {
                        // The title falls back to the line id, then to the literal "Item".
                        Text(
                            line.title ?: lineId ?: "Item",
                            fontWeight = FontWeight.SemiBold,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 2,
                        )
                        line.businessName?.let {
                            Text(
                                it,
                                style = MaterialTheme.typography.labelSmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                        variant?.let {
                            Text(
                                "Option · $it",
                                style = MaterialTheme.typography.labelSmall,
                                color = MaterialTheme.colorScheme.primary,
                            )
                        }
                        // The server's lineTotal wins. Without it, a unitPrice of 12.5 and a
                        // quantity of 2 give 25.0. A missing quantity counts as 1 and a missing
                        // price as 0.0, and the line's own currency overrides the cart currency.
                        Text(
                            formatMoney(
                                line.lineTotal ?: ((line.unitPrice ?: 0.0) * (line.quantity ?: 1)),
                                line.currency ?: currency,
                            ),
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    IconButton(
                        enabled = !busy && lineId != null,
                        onClick = {
                            val id = lineId ?: return@IconButton
                            val next = (pendingQty[id to variant] ?: line.quantity ?: 1) - 1
                            busy = true
                            scope.launch {
                                // When the next quantity would be below 1, the line is removed
                                // rather than set to zero. For example, a quantity of 1 gives next
                                // 0 and calls removeCartItem, while a pending 2 gives next 1 and
                                // calls updateCartItem.
                                runCatching {
                                    if (next < 1) commerce.removeCartItem(id, variant)
                                    else commerce.updateCartItem(id, next, variant)
                                }.onSuccess {
                                    // Records the accepted count under the (id, variant) pair, so
                                    // a second tap before the new lines arrive counts from it. For
                                    // example, if the lines show 3 and one increase made it 4, the
                                    // next decrease sends 3, not 2.
                                    pendingQty[id to variant] = next
                                    // The owner is expected to refetch. A new lines list rebuilds
                                    // pendingQty empty, because the map is remembered with lines
                                    // as its key.
                                    onChanged()
                                    errorText = null
                                }.onFailure { errorText = ApiError.message(it) }
                                // This runs after either success or failure, so the buttons come
                                // back even when the request fails.
                                busy = false
                            }
                        },
                        content = { Icon(Icons.Default.Remove, contentDescription = "Decrease") },
                    )
                    // Shows the quantity from the passed lines, with a missing value shown as 1.
                    Text("${line.quantity ?: 1}", fontWeight = FontWeight.Bold)
                    // Works like decrease, but always sends an update, since the count only grows.
                    IconButton(
                        enabled = !busy && lineId != null,
                        onClick = {
                            val id = lineId ?: return@IconButton
                            val next = (pendingQty[id to variant] ?: line.quantity ?: 1) + 1
                            busy = true
                            scope.launch {
                                runCatching { commerce.updateCartItem(id, next, variant) }
                                    .onSuccess {
                                        pendingQty[id to variant] = next
                                        onChanged()
                                        errorText = null
                                    }
                                    .onFailure { errorText = ApiError.message(it) }
                                busy = false
                            }
                        },
                        content = { Icon(Icons.Default.Add, contentDescription = "Increase") },
                    )
                    // Removes the whole line whatever its quantity. No pending count is kept,
                    // because the line is gone after the reload.
                    IconButton(
                        enabled = !busy && lineId != null,
                        onClick = {
                            val id = lineId ?: return@IconButton
                            busy = true
                            scope.launch {
                                runCatching { commerce.removeCartItem(id, variant) }
                                    .onSuccess {
                                        onChanged()
                                        errorText = null
                                    }
                                    .onFailure { errorText = ApiError.message(it) }
                                busy = false
                            }
                        },
                        content = { Icon(Icons.Default.Delete, contentDescription = "Remove") },
                    )
                }
            }
            // The subtotal comes from the caller, not from adding up the lines here, and it is
            // hidden when absent.
            subtotal?.let {
                Text(
                    "Subtotal · ${formatMoney(it, currency)}",
                    fontWeight = FontWeight.SemiBold,
                )
            }
            // addressId is passed as it stands, so checkout can be sent with null when no address
            // is selected.
            Button(
                modifier = Modifier.fillMaxWidth(),
                enabled = !busy && lines.isNotEmpty(),
                onClick = {
                    busy = true
                    scope.launch {
                        // On success the owner refreshes first, then gets a message. Without a
                        // server message one is built: orderCount missing with 3 lines gives
                        // "Checkout · 3 order(s) · escrow".
                        runCatching { commerce.checkoutCart(addressId = addressId) }
                            .onSuccess { r ->
                                onChanged()
                                onCheckoutDone(
                                    r.message
                                        ?: "Checkout · ${r.orderCount ?: lines.size} order(s) · escrow",
                                )
                            }
                            .onFailure { errorText = ApiError.message(it) }
                        busy = false
                    }
                },
            ) {
                // Because busy is shared, this spinner also shows while a row update is running,
                // not only during checkout.
                if (busy) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(18.dp),
                        strokeWidth = 2.dp,
                    )
                    Spacer(Modifier.width(8.dp))
                }
                Text("Checkout · escrow")
            }
        }
        // Close is disabled while busy, so the body cannot be dismissed this way with a request
        // still running.
        if (showClose) {
            OutlinedButton(
                modifier = Modifier.fillMaxWidth(),
                enabled = !busy,
                onClick = onClose,
                content = { Text("Close") },
            )
        }
        Spacer(Modifier.height(8.dp))
    }
}

/**
 * Hosts the cart body in a modal sheet that opens fully expanded. Close, a swipe-down and a
 * finished checkout all end in onDismiss. The sheet keeps no cart state, so the caller must
 * refresh lines when onChanged fires.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MhbCartBottomSheet(
    commerce: CommerceRepository,
    lines: List<CartLineDto>,
    subtotal: Double?,
    currency: String,
    addressId: String?,
    onDismiss: () -> Unit,
    onChanged: () -> Unit,
    onCheckoutDone: (String) -> Unit,
) {
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
    ) {
        // Checkout first passes its message outward, then dismisses, so the caller sees the result
        // before the sheet closes.
        MhbCartBody(
            commerce = commerce,
            lines = lines,
            subtotal = subtotal,
            currency = currency,
            addressId = addressId,
            showClose = true,
            onClose = onDismiss,
            onChanged = onChanged,
            onCheckoutDone = {
                onCheckoutDone(it)
                onDismiss()
            },
            modifier = Modifier
                .padding(horizontal = 16.dp)
                .padding(bottom = 28.dp),
        )
    }
}

/**
 * The home's cart overlay (HomeOverlay.MarketCart): the delivery address the checkout uses and the
 * itemised cart, both loaded from the server when it opens.
 */
@Composable
fun MhbCartOverlay(
    commerce: CommerceRepository,
    onClose: () -> Unit,
    onCheckoutDone: (String) -> Unit,
) {
    val scope = rememberCoroutineScope()
    val lines = remember { mutableStateOf<List<CartLineDto>>(emptyList()) }
    val subtotal = remember { mutableStateOf<Double?>(null) }
    // The currency starts as "AED" and changes only when a cart load supplies a wallet or line
    // currency.
    val currency = remember { mutableStateOf("AED") }
    val addresses = remember { mutableStateOf<List<ShippingAddressDto>>(emptyList()) }
    // Stays null until the addresses load. A checkout before that is sent without an address.
    val selectedAddressId = remember { mutableStateOf<String?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    val showAddressForm = remember { mutableStateOf(false) }

    // Keyed on Unit, so it runs once per entry into composition. Both helpers only launch work and
    // return, so the two loads run at the same time rather than one after the other.
    LaunchedEffect(Unit) {
        reloadCart(scope, commerce, lines, subtotal, currency, error)
        reloadAddresses(scope, commerce, addresses, selectedAddressId)
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Only cart loads set this message. Address loads leave it as it is.
        error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        Text("Deliver to", fontWeight = FontWeight.SemiBold)
        // An address without an id can never show as selected, and tapping its radio does nothing,
        // since the id is only used through a safe call.
        addresses.value.forEach { address ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                RadioButton(
                    selected = address.id != null && address.id == selectedAddressId.value,
                    onClick = { address.id?.let(SelectedAddressSetter(selectedAddressId)) },
                )
                // Missing parts are skipped, so a name and city with no line1 read "name · city".
                Text(
                    listOfNotNull(address.name, address.line1, address.city).joinToString(" · "),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
        TextButton(onClick = { showAddressForm.value = true }) { Text("Add address") }
        // Weight 1 bounds the body to the height left under the address list, which lets its own
        // vertical scroll work.
        MhbCartBody(
            commerce = commerce,
            lines = lines.value,
            subtotal = subtotal.value,
            currency = currency.value,
            addressId = selectedAddressId.value,
            showClose = true,
            onClose = onClose,
            onChanged = { reloadCart(scope, commerce, lines, subtotal, currency, error) },
            // As the bottom sheet does: the checkout is reported to the caller, then the cart closes.
            onCheckoutDone = {
                onCheckoutDone(it)
                onClose()
            },
            modifier = Modifier.weight(1f),
        )
    }

    // The dialog stays composed while the flag is set. Both Cancel and a successful save clear it.
    if (showAddressForm.value) {
        // The new id is selected before the reload, so reloadAddresses keeps it once it appears in
        // the list. A null id leaves the previous choice in place.
        MhbAddressDialog(
            commerce = commerce,
            onDismiss = { showAddressForm.value = false },
            onSaved = { id ->
                id?.let(SelectedAddressSetter(selectedAddressId))
                showAddressForm.value = false
                reloadAddresses(scope, commerce, addresses, selectedAddressId)
            },
        )
    }
}

/** The new delivery address form; Save makes it the default and hands its id to [onSaved]. */
@Composable
fun MhbAddressDialog(
    commerce: CommerceRepository,
    onDismiss: () -> Unit,
    onSaved: (String?) -> Unit,
) {
    val scope = rememberCoroutineScope()
    val name = remember { mutableStateOf("") }
    val phone = remember { mutableStateOf("") }
    val line1 = remember { mutableStateOf("") }
    val line2 = remember { mutableStateOf("") }
    val city = remember { mutableStateOf("") }
    val area = remember { mutableStateOf("") }
    // Shared with the save handler, which reads and sets it through the state holder.
    val busy = remember { mutableStateOf(false) }
    // An empty string means no error here, unlike the nullable error in the overlay. Only
    // non-blank text is shown.
    val error = remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Delivery address") },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // Each field shows the current value of its state holder and passes edits to the
                // handler built for that holder.
                OutlinedTextField(name.value, NameChanged(name), label = { Text("Full name") }, singleLine = true)
                OutlinedTextField(phone.value, PhoneChanged(phone), label = { Text("Phone") }, singleLine = true)
                OutlinedTextField(line1.value, Line1Changed(line1), label = { Text("Address line 1") }, singleLine = true)
                OutlinedTextField(line2.value, Line2Changed(line2), label = { Text("Address line 2") }, singleLine = true)
                OutlinedTextField(city.value, CityChanged(city), label = { Text("City") }, singleLine = true)
                OutlinedTextField(area.value, AreaChanged(area), label = { Text("Area") }, singleLine = true)
                if (error.value.isNotBlank()) Text(error.value, color = MaterialTheme.colorScheme.error)
            }
        },
        confirmButton = {
            TextButton(
                enabled = !busy.value,
                onClick = remember {
                    // remember with no keys builds the click handler once per dialog, so it is
                    // given the state holders themselves and reads their current values when
                    // clicked, not the values at creation.
                    SaveAddressClick(scope, busy, commerce, line1, name, phone, line2, city, area, onSaved, error)
                },
            ) { Text(if (busy.value) "\u2026" else "Save address") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}

/** Loads the cart's lines, subtotal and currency; a failure shows its message. */
private fun reloadCart(
    scope: CoroutineScope,
    commerce: CommerceRepository,
    lines: MutableState<List<CartLineDto>>,
    subtotal: MutableState<Double?>,
    currency: MutableState<String>,
    error: MutableState<String?>,
) {
    // The call returns as soon as the load is launched. Callers such as onChanged do not wait for
    // new lines.
    scope.launch {
        runCatching { commerce.cart() }
            .onSuccess { cart ->
                lines.value = cart.items
                subtotal.value = cart.subtotal
                (cart.walletCurrency ?: cart.items.firstOrNull()?.currency)?.let { currency.value = it }
                // A successful load clears any earlier error, including one left from a failed
                // load.
                error.value = null
            }
            .onFailure { error.value = ApiError.message(it) }
    }
}

/** Loads the saved addresses; the default one is selected unless a listed one already is. */
private fun reloadAddresses(
    scope: CoroutineScope,
    commerce: CommerceRepository,
    addresses: MutableState<List<ShippingAddressDto>>,
    selectedAddressId: MutableState<String?>,
) {
    // A failure is dropped, leaving the list and selection unchanged.
    scope.launch {
        runCatching { commerce.addresses() }.onSuccess { r ->
            addresses.value = r.addresses
            // A selection is kept only if it matches a listed id. Otherwise it moves to the
            // default id, then to the first address's id, and may end up null. For example, a
            // selected id missing from a list of two addresses with no default becomes the first
            // address's id.
            if (r.addresses.none { it.id != null && it.id == selectedAddressId.value }) {
                selectedAddressId.value = r.defaultId ?: r.addresses.firstOrNull()?.id
            }
        }
    }
}
