/*
 * Gives each gallery grid item a stable key: headers by label, media by uuid, otherwise by a
 * prefixed id.
 */
package com.qualeno.messenger.ui.chat

internal object MediaGridKeyFunction : (GalleryGridItem) -> Any {
    override fun invoke(it: GalleryGridItem): Any = when (it) {
        is GalleryGridItem.Header -> "hdr-" + it.label
        is GalleryGridItem.Media -> it.message.uuid ?: ("m-" + it.message.id)
    }
}
