/*
 * Outcome of a media save: success flag, message, and whether it landed in the gallery.
 */
package com.qualeno.messenger.data

data class MediaSaveResult(
    val ok: Boolean,
    val message: String,
    val inGallery: Boolean = false,
)
