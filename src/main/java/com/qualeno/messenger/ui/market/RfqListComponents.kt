/*
 * Draws the RFQ list UI: a status chip, a clickable summary card, two horizontal filter-chip rows
 * and an empty-state panel. Status strings are turned into a lowercase, trimmed slug, and a null
 * or blank status becomes "open"; the same slug picks both the chip label and its color pair. The
 * filter rows keep no state of their own: the caller passes in the current selection and receives
 * the new value through a callback. Both filter rows use the same chip colors, so a selected chip
 * looks the same in each.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.RequestQuote
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SelectableChipColors
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage

import com.qualeno.messenger.data.api.RfqDto
import com.qualeno.messenger.ui.theme.GlColors

/**
 * These are getters, so GlColors is read again each time one of these values is used.
 */
val rfqCanvas get() = GlColors.Background
val rfqNavy get() = GlColors.PrimaryDark
val rfqTabSelected get() = GlColors.HubAccentSoft
val rfqCardBorder get() = GlColors.CardBorder

@Composable
fun RfqStatusChip(status: String?) {
    // Example: " IN_CHECKOUT " becomes "in_checkout" and shows as "In checkout". A null or
    // all-space status shows as "Open".
    val slug = status?.lowercase()?.trim().orEmpty().ifBlank { "open" }
    val label = slug.replace('_', ' ').replaceFirstChar { it.uppercase() }
    val (bg, fg) = rfqStatusChipColors(slug)
    Surface(shape = RoundedCornerShape(8.dp), color = bg) {
        Text(
            label,
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
            style = MaterialTheme.typography.labelSmall,
            color = fg,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

@Composable
private fun rfqStatusChipColors(slug: String): Pair<Color, Color> {
    val s = GlColors
    // The pair is (background, foreground). "draft" and any unknown slug share the same neutral
    // pair, so a new server status still gets a chip with readable colors.
    return when (slug) {
        "open" -> s.ChipSoft to s.Primary
        "quoted" -> s.HubAccentSoft to s.AccentSoftDark
        "accepted", "in_checkout" -> Color(0xFFD1FAE5) to s.Success
        "completed" -> Color(0xFFDCFCE7) to s.Success
        "cancelled", "expired" -> s.DangerSoft to s.Danger
        "draft" -> s.SurfaceElevated to s.OnSurfaceVariant
        else -> s.SurfaceElevated to s.OnSurfaceVariant
    }
}

@Composable
fun RfqListCardAdvanced(
    rfq: RfqDto,
    onClick: () -> Unit,
) {
    val status = rfq.status?.lowercase()?.trim().orEmpty().ifBlank { "open" }
    // The first non-blank image URL is used. If the list is null, empty or all blank, no image
    // column is drawn and the text starts right after the accent bar.
    val thumb = rfq.images?.firstOrNull { it.isNotBlank() }
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(14.dp),
        color = Color.White,
        border = BorderStroke(1.dp, rfqCardBorder),
        tonalElevation = 0.dp,
        shadowElevation = 0.dp,
    ) {
        // The row's height is set to its children's minimum intrinsic height. This gives the
        // accent bar and the thumbnail a height to fill, so they stretch to match the text column.
        Row(Modifier.height(IntrinsicSize.Min)) {
            Box(
                Modifier
                    .width(4.dp)
                    .fillMaxHeight()
                    .background(rfqNavy),
            )
            if (thumb != null) {
                AsyncImage(
                    model = thumb,
                    contentDescription = null,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier
                        .width(76.dp)
                        .fillMaxHeight()
                        .background(MaterialTheme.colorScheme.surfaceVariant),
                )
            }
            // Takes the width left after the 4dp bar and the optional 76dp thumbnail. The Box lets
            // the status chip sit on top of the text column.
            Box(Modifier.weight(1f).padding(12.dp)) {
                // End padding leaves room for the status chip in the top-right corner.
                Column(
                    Modifier
                        .fillMaxWidth()
                        .padding(end = 76.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    Text(
                        text = rfq.title.orEmpty(),
                        style = MaterialTheme.typography.titleSmall,
                        fontWeight = FontWeight.Bold,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                        color = MaterialTheme.colorScheme.onSurface,
                    )
                    // Example: type "sell" and city null give "Sell". Type and city "Paris" give
                    // "Sell · Paris". If both are null, the joined string is blank and "RFQ" is
                    // shown.
                    val meta =
                        listOfNotNull(
                            rfq.type?.replaceFirstChar { it.uppercase() },
                            rfq.city,
                        ).joinToString(" · ").ifBlank { "RFQ" }
                    Text(
                        text = meta,
                        style = MaterialTheme.typography.labelMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    // quotesCount wins when it is present, then the size of the quotes list, then
                    // 0. For example, quotesCount null with three quotes in the list shows "3
                    // quotes", and exactly one shows "1 quote".
                    val qc = rfq.quotesCount ?: rfq.quotes?.size ?: 0
                    Text(
                        text = if (qc == 1) "1 quote" else "$qc quotes",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // TopEnd puts the chip inside the 12dp padding, over the 76dp strip the column
                // leaves empty.
                Box(
                    Modifier
                        .align(Alignment.TopEnd),
                ) {
                    // The raw status is passed here because RfqStatusChip does its own
                    // normalization and fallback.
                    RfqStatusChip(status = rfq.status)
                }
            }
        }
    }
}

@Composable
fun RfqStatusFilterRow(
    selected: String?,
    onSelect: (String?) -> Unit,
) {
    // A null value stands for "All". The selected value must equal a slug exactly for a chip to
    // light up, so "Open" or "cancelled" leaves every chip unselected.
    val items =
        listOf(
            null to "All",
            "open" to "Open",
            "quoted" to "Quoted",
            "accepted" to "Accepted",
            "completed" to "Completed",
        )
    // The colors are built once here and shared by every chip in the row.
    val chipColors = rfqFilterChipColors()
    LazyRow(
        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Clicking sends the chip's own value, which is null for "All". Clicking the chip that is
        // already selected sends the same value again, so a chip is never switched off this way.
        items(items) { (value, label) ->
            FilterChip(
                selected = selected == value,
                onClick = { onSelect(value) },
                label = { Text(label) },
                colors = chipColors,
            )
        }
    }
}

/**
 * A selected chip has a navy fill with a white label. An unselected chip is white with the theme's
 * onSurfaceVariant label.
 */
@Composable
private fun rfqFilterChipColors(): SelectableChipColors =
    FilterChipDefaults.filterChipColors(
        containerColor = Color.White,
        labelColor = MaterialTheme.colorScheme.onSurfaceVariant,
        selectedContainerColor = rfqNavy,
        selectedLabelColor = Color.White,
    )

@Composable
fun RfqOpenFilterRow(
    type: String?,
    onType: (String?) -> Unit,
    sortNewest: Boolean,
    onSortNewest: (Boolean) -> Unit,
) {
    val chipColors = rfqFilterChipColors()
    LazyRow(
        contentPadding = PaddingValues(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The type chips compare against the exact strings "sell" and "supply". A null type means
        // no type filter, so only "All types" is selected.
        item {
            FilterChip(
                selected = type == null,
                onClick = { onType(null) },
                label = { Text("All types") },
                colors = chipColors,
            )
        }
        item {
            FilterChip(
                selected = type == "sell",
                onClick = { onType("sell") },
                label = { Text("Sell") },
                colors = chipColors,
            )
        }
        item {
            FilterChip(
                selected = type == "supply",
                onClick = { onType("supply") },
                label = { Text("Supply") },
                colors = chipColors,
            )
        }
        // This chip is a toggle: each click sends the opposite of sortNewest. It shows as selected
        // only while the sort is newest, so the "Oldest" label always appears on an unselected
        // chip.
        item {
            FilterChip(
                selected = sortNewest,
                onClick = { onSortNewest(!sortNewest) },
                label = { Text(if (sortNewest) "Newest" else "Oldest") },
                colors = chipColors,
            )
        }
    }
}

@Composable
fun RfqEmptyStateAdvanced(
    title: String,
    body: String,
    actionLabel: String? = null,
    onAction: (() -> Unit)? = null,
) {
    Column(
        Modifier
            .fillMaxSize()
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        // The icon is only decoration. It uses a null contentDescription and the navy color at 45%
        // alpha.
        Icon(
            imageVector = Icons.Default.RequestQuote,
            contentDescription = null,
            modifier = Modifier.size(40.dp),
            tint = rfqNavy.copy(alpha = 0.45f),
        )
        Spacer(Modifier.height(10.dp))
        Text(
            title,
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.SemiBold,
        )
        Spacer(Modifier.height(4.dp))
        Text(
            body,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
        // The button and the space above it appear only when both the label and the callback are
        // given. If only one of them is passed, nothing is shown.
        if (actionLabel != null && onAction != null) {
            Spacer(Modifier.height(12.dp))
            Button(onClick = onAction) { Text(actionLabel) }
        }
    }
}
