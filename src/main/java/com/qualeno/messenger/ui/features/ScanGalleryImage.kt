/*
 * Loads a picked gallery image as a bitmap. It then passes any QR content decoded from it to
 * applyScannedPayload, together with the error, claim-code, claim-visibility and banner state.
 */
package com.qualeno.messenger.ui.features

import android.content.Context
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.ui.util.QrBitmap

internal suspend fun scanGalleryImage(
    context: Context,
    uri: Uri,
    error: MutableState<String?>,
    claimCode: MutableState<String>,
    showClaim: MutableState<Boolean>,
    banner: MutableState<String?>,
) {
    // Any decode failure, such as an unreadable or non-image URI, yields null instead of throwing.
    val bitmap =
            runCatching {
                        // ImageDecoder exists from API 28 (P); older devices fall back to the
                        // deprecated MediaStore loader.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            ImageDecoder.decodeBitmap(
                                    ImageDecoder.createSource(context.contentResolver, uri),
                            )
                        } else {
                            @Suppress("DEPRECATION")
                            MediaStore.Images.Media.getBitmap(context.contentResolver, uri)
                        }
                    }
                    .getOrNull()
    // With a null bitmap, decoded is null, and applyScannedPayload still runs to report the
    // outcome.
    applyScannedPayload(
            error = error,
            claimCode = claimCode,
            showClaim = showClaim,
            banner = banner,
            decoded = bitmap?.let { QrBitmap.decode(it) },
    )
}
