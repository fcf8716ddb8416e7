/*
 * Shows a static map image centred on the given coordinates, loaded asynchronously by Coil from a
 * URL built from lat and lng.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage

@Composable
fun LocationMapPreview(
    lat: Double,
    lng: Double,
    modifier: Modifier = Modifier,
) {
    // Each coordinate appears twice, as the centre and as the marker, so the pin sits in the
    // middle of the image.
    val url =
        "https://staticmap.openstreetmap.de/staticmap.php?center=$lat,$lng&zoom=15&size=400x200&markers=$lat,$lng,red-pushpin"
    // The 400x200 image fills the full width at 110 dp high, cropped rather than letterboxed.
    AsyncImage(
        model = url,
        contentDescription = "Map preview",
        modifier =
            modifier
                .fillMaxWidth()
                .height(110.dp),
        contentScale = ContentScale.Crop,
    )
}
