/*
 * Shows a sticker from a URL, or a large centered emoji text when there is no usable URL. The
 * image path builds a Coil request for the URL and loads it through an ImageLoader that is
 * remembered per Context, with its decoder chosen once from the device API level.
 */
package com.qualeno.messenger.ui.stickers

import android.os.Build
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.sp
import coil.ImageLoader
import coil.compose.AsyncImage
import coil.decode.GifDecoder
import coil.decode.ImageDecoderDecoder
import coil.request.ImageRequest

/**
 * Renders a sticker URL that may be animated, or the placeholder emoji when the
 * URL is null or blank. Uses Coil's GIF decoder on API <28 and ImageDecoder on
 * API 28+ so animation is preserved.
 */
@Composable
fun AnimatedStickerImage(
    url: String?,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Fit,
    placeholderEmoji: String? = null,
) {
    // Whitespace-only URLs also count as missing, so they show the emoji instead of attempting a
    // load.
    if (url.isNullOrBlank()) {
        Box(modifier = modifier, contentAlignment = Alignment.Center) {
            Text(placeholderEmoji ?: "\uD83D\uDE42", fontSize = 40.sp)
        }
        // Returning here means the placeholder path never creates a loader.
        return
    }
    val context = LocalContext.current
    val loader = rememberAnimatedStickerLoader()
    AsyncImage(
        model = ImageRequest.Builder(context).data(url).build(),
        imageLoader = loader,
        contentDescription = null,
        contentScale = contentScale,
        modifier = modifier,
    )
}

@Composable
fun rememberAnimatedStickerLoader(): ImageLoader {
    val context = LocalContext.current
    // Keyed on context, so the loader is rebuilt only when the Context changes rather than on
    // every recomposition.
    return remember(context) {
        ImageLoader.Builder(context)
            .components {
                // Exactly one animated decoder factory is registered; P is API 28.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    add(ImageDecoderDecoder.Factory())
                } else {
                    add(GifDecoder.Factory())
                }
            }
            .build()
    }
}
