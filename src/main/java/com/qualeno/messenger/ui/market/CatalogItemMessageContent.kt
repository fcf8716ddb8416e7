/*
 * Renders a chat message that carries a shared catalog listing as a card of capped width. It reads
 * the listing fields from the message payload and falls back to defaults where they are missing.
 * It then stacks a label, an image or placeholder icon, the title, an optional seller name, an
 * optional price, a note and up to two action buttons. Each button appears only when both its
 * identifier and its callback are present, so a caller passing no callbacks gets a display-only
 * card.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage

import com.qualeno.messenger.data.MediaUrlHelper
import com.qualeno.messenger.data.api.MessageDto
import com.qualeno.messenger.ui.theme.GlColors
import com.qualeno.messenger.ui.theme.formatMoney

/**
 * Both callbacks default to null. The storefront callback receives the business identifier and a
 * name to display.
 */
@Composable
fun CatalogItemMessageContent(
    message: MessageDto,
    onOpenListing: ((String) -> Unit)? = null,
    onOpenStorefront: ((businessUuid: String, businessName: String) -> Unit)? = null,
) {
    val p = message.payload
    // Tries the payload title, then the message body, skipping blank strings, and finally uses the
    // literal "Listing". For example, title "  " and body "Lamp" yield "Lamp".
    val title = p?.title?.takeIf { it.isNotBlank() } ?: message.body?.takeIf { it.isNotBlank() } ?: "Listing"
    val price = p?.price
    // The default applies only when currency is null, so a blank currency string is passed to
    // formatMoney unchanged.
    val currency = p?.currency ?: "AED"
    val businessName = p?.businessName
    val catalogUuid = p?.catalogUuid
    // The null-or-blank check inside the image frame decides on whatever this helper returns.
    val imageUrl = MediaUrlHelper.absolute(p?.imageUrl)

    // Fills narrow bubbles but never exceeds 280dp. The 6dp spacing applies only between children
    // actually emitted, so skipped optional rows leave no gaps.
    Column(
        modifier = Modifier
            .widthIn(max = 280.dp)
            .fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            "Orbitel listing",
            color = GlColors.hubAccent,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.labelSmall,
        )
        // The frame keeps its 1.35 ratio and its background whether it holds an image or the icon,
        // so the card height does not depend on the image. The background also shows while the
        // image has not drawn.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1.35f)
                .clip(RoundedCornerShape(10.dp))
                .background(MaterialTheme.colorScheme.surfaceVariant),
            contentAlignment = Alignment.Center,
        ) {
            if (!imageUrl.isNullOrBlank()) {
                // Crop fills the whole frame and trims the edges of images with a different ratio.
                AsyncImage(
                    model = imageUrl,
                    contentDescription = title,
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(1.35f),
                    contentScale = ContentScale.Crop,
                )
            } else {
                Icon(
                    Icons.Filled.Storefront,
                    contentDescription = null,
                    modifier = Modifier.size(36.dp),
                    tint = GlColors.hubAccent,
                )
            }
        }
        Text(
            title,
            fontWeight = FontWeight.SemiBold,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.titleSmall,
        )
        // Skipped entirely when the seller name is null or blank.
        businessName?.takeIf { it.isNotBlank() }?.let {
            Text(
                it,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // Only a null price hides this row, so a zero price is still formatted and shown.
        if (price != null) {
            Text(
                formatMoney(price, currency),
                color = GlColors.hubAccent,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        Text(
            "Shared from Orbitel Market · not Meta Commerce sync",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
        )
        // Both the listing identifier and the callback must be present, otherwise no button is
        // rendered.
        if (!catalogUuid.isNullOrBlank() && onOpenListing != null) {
            Button(
                onClick = { onOpenListing(catalogUuid) },
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(
                    containerColor = GlColors.Primary,
                    contentColor = GlColors.Surface,
                ),
            ) {
                Text("View listing")
            }
        }
        val bizUuid = p?.businessUuid
        if (!bizUuid.isNullOrBlank() && onOpenStorefront != null) {
            TextButton(
                onClick = { onOpenStorefront(bizUuid, businessName ?: title) },
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text("Shop @handle", color = GlColors.Primary)
            }
        }
        // Adds 2dp on top of the 6dp arrangement gap at the card's bottom edge.
        Spacer(Modifier.height(2.dp))
    }
}
