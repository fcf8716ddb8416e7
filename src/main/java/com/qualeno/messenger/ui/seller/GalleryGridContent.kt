/*
 * Renders the gallery URL list as square tiles in a lazy grid; an instance is a function on
 * LazyGridScope, so it can be passed directly as grid content. Each tile shows a cropped photo or
 * a video icon, tags the first entry as the cover, and gets a border when its position equals
 * selectedIndex. The caller owns the three MutableState holders, and this class writes only
 * selectedIndex, on tap.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import com.qualeno.messenger.data.MediaUrlHelper

/** LazyGrid content for the gallery; tapping a cell selects it. */
internal class GalleryGridContent(
    private val gallery: MutableState<List<String>>,
    private val busy: Boolean,
    private val selectedIndex: MutableState<Int?>,
    private val canUpload: MutableState<Boolean>,
) : (LazyGridScope) -> Unit {
    override fun invoke(scope: LazyGridScope) {
        val list = gallery.value
        // Keys join the URL with its position, so duplicate URLs stay distinct: two copies of
        // a.jpg become a.jpg-0 and a.jpg-1. Moving an item changes its key.
        scope.items(
            count = list.size,
            key = { i -> "${list.getOrNull(i).orEmpty()}-$i" },
        ) { index ->
            val raw = list[index]
            // A null result from the helper becomes an empty string, which the branch below treats
            // as having no image.
            val url = MediaUrlHelper.absolute(raw) ?: ""
            val isVideo = isGalleryVideo(url)
            // Selection is stored by position, not by URL, so after a reorder it marks whatever
            // item now sits at that index.
            val selected = selectedIndex.value == index
            // Taps are ignored while busy or when canUpload is false. A tap sets the selection to
            // this index rather than toggling it.
            Box(
                modifier = Modifier
                    .aspectRatio(1f)
                    .clip(RoundedCornerShape(10.dp))
                    .background(MaterialTheme.colorScheme.surfaceVariant)
                    .then(
                        if (selected) {
                            Modifier.border(
                                2.dp,
                                MaterialTheme.colorScheme.primary,
                                RoundedCornerShape(10.dp),
                            )
                        } else {
                            Modifier
                        },
                    )
                    .clickable(enabled = canUpload.value && !busy) { selectedIndex.value = index },
                contentAlignment = Alignment.TopStart,
            ) {
                // A blank URL falls into the icon branch, so an unresolved entry shows the video
                // placeholder instead of an empty image.
                if (isVideo || url.isBlank()) {
                    Icon(
                        Icons.Filled.Videocam,
                        contentDescription = "Video",
                        modifier = Modifier
                            .align(Alignment.Center)
                            .size(36.dp),
                        tint = MaterialTheme.colorScheme.primary,
                    )
                } else {
                    AsyncImage(
                        model = url,
                        contentDescription = "Gallery photo",
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                    )
                }
                // Only the first position gets the COVER badge, drawn over the image in the
                // top-left corner.
                if (index == 0) {
                    Text(
                        "COVER",
                        modifier = Modifier
                            .align(Alignment.TopStart)
                            .padding(4.dp)
                            .clip(RoundedCornerShape(4.dp))
                            .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.85f))
                            .padding(horizontal = 5.dp, vertical = 2.dp),
                        color = Color.White,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        }
    }
}
