/*
 * Renders the action area of a listing detail view: a caption, a row with a message-seller button
 * and an add-to-cart button, and a full-width buy button. Messaging runs through
 * listingOpenDirectAction with the shared scope, chat repository and busy and error state. Cart
 * and buy only write a key into confirmAction, for the caller to act on. The busy flag disables
 * every button while it is set.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.CatalogDto
import com.qualeno.messenger.ui.theme.GlOutlineButton
import com.qualeno.messenger.ui.theme.GlPrimaryButton

import kotlinx.coroutines.CoroutineScope

/**
 * busy, error and confirmAction are state held by the caller and shared with it; when oos is true,
 * cart and buy are disabled and buy is relabelled.
 */
@Composable
internal fun ListingDetailActions(
    oos: Boolean,
    listing: CatalogDto,
    busy: MutableState<Boolean>,
    scope: CoroutineScope,
    chat: ChatRepository,
    onOpenChat: (String, String, String?) -> Unit,
    error: MutableState<String?>,
    confirmAction: MutableState<String?>,
) {
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(
            "Brightmoor wallet escrow · not Meta / WA Pay",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Enabled only when ownerUserId is non-null; the click handler is rebuilt from the
            // current arguments on each recomposition.
            OutlinedButton(
                // Direct thread with the seller, then the listing card shared into it.
                onClick = listingOpenDirectAction(listing, scope, busy, chat, onOpenChat, error),
                modifier = Modifier.weight(1f),
                enabled = !busy.value && listing.ownerUserId != null,
            ) { Text("Message seller", maxLines = 2) }
            // Nothing is added to a cart here: the click only records "cart" in confirmAction, and
            // it requires a listing uuid.
            GlOutlineButton(
                text = "Add to cart",
                onClick = { confirmAction.value = "cart" },
                modifier = Modifier.weight(1f),
                enabled = !busy.value && listing.uuid != null && !oos,
            )
        }
        // Same gating as Add to cart, so an oos listing shows "Out of stock" on a disabled button.
        GlPrimaryButton(
            text = if (oos) "Out of stock" else "Buy now · escrow",
            onClick = { confirmAction.value = "buy" },
            modifier = Modifier.fillMaxWidth(),
            enabled = !busy.value && listing.uuid != null && !oos,
        )
    }
}
