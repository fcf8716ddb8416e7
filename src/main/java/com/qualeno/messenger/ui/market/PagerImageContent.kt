/*
 * Shows one zoomable image per pager page, as a composable function object a pager can call with
 * its scope and page index. Each page holds its own scale, which pinch gestures multiply and clamp
 * to between 1x and 3x, and the graphics layer draws the image at that scale.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage
import com.qualeno.messenger.data.MediaUrlHelper
import com.qualeno.messenger.data.api.CatalogDto

internal class PagerImageContent(
  private val images: List<String>,
  private val listing: CatalogDto,
) : @Composable (PagerScope, Int) -> Unit {
  @Composable
  override fun invoke(pager: PagerScope, page: Int) {
    // Remembered within each page's composition, so zoom starts at 1x and is not shared between
    // pages.
    var scale by remember { mutableStateOf(1f) }
      // Falls back to the raw entry when the helper returns null.
      val imageUrl = MediaUrlHelper.absolute(images[page]) ?: images[page]
      AsyncImage(
        model = imageUrl,
        contentDescription = listing.title,
        modifier = Modifier
          .fillMaxSize()
          .graphicsLayer(
            scaleX = scale.coerceIn(1f, 3f),
            scaleY = scale.coerceIn(1f, 3f),
          )
          .pointerInput(page) {
            detectTransformGestures { _, _, zoom, _ ->
              scale = (scale * zoom).coerceIn(1f, 3f)
            }
          },
        contentScale = ContentScale.Crop,
      )
  }
}
