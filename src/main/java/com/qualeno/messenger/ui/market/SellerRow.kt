/*
 * Shows a seller row for a catalog listing, with a store icon, the seller name, a location line
 * and, when the listing has an owner user id, a call button. Pressing the button sets the shared
 * busy flag and starts a voice call on the caller's scope. On success it hands the call to
 * onStartCall; on failure it writes the message into error. Either way it then clears busy.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.CatalogDto

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun SellerRow(
  listing: CatalogDto,
  scope: CoroutineScope,
  busy: MutableState<Boolean>,
  chat: ChatRepository,
  onStartCall: (String, String, String, Long) -> Unit,
  error: MutableState<String?>
) {
  Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
    // A null content description marks the icon as decorative.
    Icon(Icons.Default.Storefront, null, tint = MaterialTheme.colorScheme.primary)
    Spacer(Modifier.width(10.dp))
    Column(Modifier.weight(1f)) {
      // The name falls back from businessName to ownerName to "Seller", the same chain used for
      // the call title below.
      Text(
        listing.businessName ?: listing.ownerName ?: "Seller",
        fontWeight = FontWeight.SemiBold,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis
      )
      // Null parts are dropped before joining, so city "Oslo" with no country gives "Oslo", and
      // when both are missing the blank result switches to the fixed label.
      val loc = listOfNotNull(listing.city, listing.countryCode).joinToString(" · ").ifBlank { "Lumenfield Bazaar" }
      Text(
        loc,
        style = MaterialTheme.typography.labelSmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant
      )
    }
    // The click handler reads ownerUserId again and returns early if it is null, so no call starts
    // without a target.
    if (listing.ownerUserId != null) {
      // The second argument to onStartCall is "free" for a free call; otherwise it is smartId, or
      // an empty string when that is missing.
      IconButton(
        onClick = {
          val target = listing.ownerUserId ?: return@IconButton
          busy.value = true
          scope.launch { chat.startVoiceCall(target, "")
            .onSuccess { call ->
              onStartCall(call.callId, if (call.isFree) "free" else (call.smartId.orEmpty()), listing.businessName ?: listing.ownerName ?: "Seller", call.seconds)
            }.onFailure { error.value = it.message }
            .also { busy.value = false }
          }
        }
      ) { Icon(Icons.Default.Call, "Call seller", tint = MaterialTheme.colorScheme.tertiary) }
    }
  }
}
