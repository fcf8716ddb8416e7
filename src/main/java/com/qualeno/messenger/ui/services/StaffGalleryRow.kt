/*
 * Draws a horizontally scrolling strip of 120dp rounded, cropped thumbnails, one per gallery
 * entry, with 8dp gaps. Tapping a thumbnail writes its position into the shared lightboxIndex
 * state, so whatever reads that state learns which photo was chosen.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.qualeno.messenger.data.MediaUrlHelper

internal class StaffGalleryRow(
    private val gallery: List<String>,
    private val lightboxIndex: MutableState<Int?>,
) {
    /**
     * Declared as an extension on LazyItemScope, so it can only be called from inside a lazy list
     * item.
     */
    @Composable
    fun LazyItemScope.Content() {
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            items(gallery.size) { i ->
                val url = MediaUrlHelper.absolute(gallery[i])
                AsyncImage(
                    model = url,
                    contentDescription = "Photo ${i + 1}",
                    modifier = Modifier
                        .size(120.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .clickable { lightboxIndex.value = i },
                    contentScale = ContentScale.Crop
                )
            }
        }
    }
}
