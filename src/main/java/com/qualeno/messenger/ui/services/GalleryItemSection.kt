/*
 * Renders a list of image URLs as a three-column grid of photos inside one item of a surrounding
 * lazy list. If the list is empty, it shows placeholder text instead. Each URL goes through
 * MediaUrlHelper.absolute before Coil loads it.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.qualeno.messenger.data.MediaUrlHelper

@Composable
internal fun LazyItemScope.GalleryItemSection(gallery: List<String>) {
    // An empty list never reaches the grid, so the grid always has at least one cell.
    if (gallery.isEmpty()) {
        Text(
            "No photos yet",
            modifier = Modifier.padding(16.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    } else {
        // A lazy grid nested in a vertically scrolling lazy parent must have a bounded height. So
        // the height is computed and the grid's own scrolling is turned off, leaving the parent to
        // scroll. For example, 7 URLs give (7+2)/3 = 3 rows, which is 330dp.
        LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            // Fixed height: one 110dp row per three photos, at least one row
            modifier = Modifier
                .fillMaxWidth()
                .height((((gallery.size + 2) / 3).coerceAtLeast(1) * 110).dp)
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            userScrollEnabled = false,
        ) {
            // Each cell fills its column width at 104dp tall and is cropped into rounded corners.
            // The cells have no content description.
            items(gallery) { url ->
                AsyncImage(
                    model = MediaUrlHelper.absolute(url),
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(104.dp)
                        .clip(RoundedCornerShape(10.dp)),
                    contentScale = ContentScale.Crop,
                )
            }
        }
    }
}
