/*
 * Reads all bytes at a Uri into memory, or throws when no stream opens.
 */
package com.qualeno.messenger.ui.education

import android.content.Context
import android.net.Uri

internal suspend fun readPhotoBytes(context: Context, uri: Uri): ByteArray =
    context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
        ?: throw IllegalStateException("Could not read photo")
