/*
 * Writes the cropped bitmap to the given file as lossy WebP at quality 90.
 */
package com.qualeno.messenger.ui.stickers

import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream

/** Encodes crop to static webp. */
internal fun saveAsWebp(out: File, cropped: Bitmap): Boolean =
    FileOutputStream(out).use {
        // The result is compress's success flag, and use closes the stream either way.
        cropped.compress(Bitmap.CompressFormat.WEBP_LOSSY, 90, it)
    }
