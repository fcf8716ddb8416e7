/*
 * Draws one listing cell from a string triple. It shows an optional square, rounded,
 * center-cropped image resolved from the third element, then the second element as a bold title.
 * The first element is not read here.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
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

private class ListingRowContent(
    private val row: Triple<String, String, String>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(
            modifier = Modifier.padding(8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // MediaUrlHelper.absolute turns the third element into the image model. The result is
            // checked for null or blank before use, so a row without a usable image shows only its
            // title.
            val img = MediaUrlHelper.absolute(row.third)
            if (!img.isNullOrBlank()) {
                // aspectRatio(1f) after fillMaxWidth makes the image a square as wide as the
                // column, and Crop fills that square without distortion by trimming the overflow.
                AsyncImage(
                    model = img,
                    contentDescription = row.second,
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .aspectRatio(1f)
                            .clip(RoundedCornerShape(8.dp)),
                    contentScale = ContentScale.Crop,
                )
            }
            // Long titles stop after two lines with an ellipsis. The same second element also
            // serves as the image's content description.
            Text(
                text = row.second,
                fontWeight = FontWeight.SemiBold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
