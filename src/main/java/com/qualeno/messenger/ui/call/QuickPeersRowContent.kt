/*
 * Fills a LazyRow with three fixed action items followed by one item per quick-dial peer. The
 * object stands in for a LazyListScope builder, and invoke adds the items in that order, so the
 * actions always lead the row. Each peer is a Triple whose first value is its list key, second its
 * display name and third an optional avatar image. Tapping any peer calls the same onOpenContacts
 * callback as the first action. The keypad item reads and writes the showKeypadHonesty state
 * shared with whoever owns the delegate.
 */
package com.qualeno.messenger.ui.call

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage

/**
 * Row of fast actions (contacts, call settings, keypad) and quick-dial peers.
 */
internal class QuickPeersRowContent(
    private val quickPeers: List<Triple<Long, String, String?>>,
    private val onOpenContacts: () -> Unit,
    private val onOpenCallSettings: () -> Unit,
    private val showKeypadHonestyDelegate: MutableState<Boolean>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyRow: LazyListScope) {
        lazyRow.item {
            OpenContactsCallItem(onOpenContacts = onOpenContacts)
        }
        lazyRow.item {
            ScheduleQuickAction(onOpenCallSettings = onOpenCallSettings)
        }
        lazyRow.item {
            KeypadQuickAction(showKeypadHonesty = showKeypadHonestyDelegate)
        }
        // Peers are keyed by their first value so the row keeps per-item state when the list
        // changes. These values must be unique, because Compose rejects duplicate keys in a lazy
        // list.
        lazyRow.items(quickPeers, key = { it.first }) { peer ->
            Column(
                modifier = Modifier
                    .width(72.dp)
                    .clickable(onClick = onOpenContacts),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Box(
                    modifier = Modifier
                        .size(48.dp)
                        .clip(CircleShape)
                        .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.15f)),
                    contentAlignment = Alignment.Center,
                ) {
                    val avatar = peer.third
                    // A null or blank avatar falls back to the uppercased first character of the
                    // name; for example "alex" shows "A".
                    if (avatar.isNullOrBlank()) {
                        Text(
                            peer.second.take(1).uppercase(),
                            color = MaterialTheme.colorScheme.primary,
                            fontWeight = FontWeight.SemiBold,
                        )
                    } else {
                        // Crop with fillMaxSize covers the whole 48 dp box, and the clip on the
                        // Box trims the image to a circle.
                        AsyncImage(
                            model = avatar,
                            contentDescription = null,
                            contentScale = ContentScale.Crop,
                            modifier = Modifier.fillMaxSize(),
                        )
                    }
                }
                // The name is limited to one ellipsized line so long names stay within the 72 dp
                // column.
                Text(
                    text = peer.second,
                    modifier = Modifier.padding(top = 4.dp),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}
