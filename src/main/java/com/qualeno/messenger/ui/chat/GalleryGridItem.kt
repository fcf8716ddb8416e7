package com.qualeno.messenger.ui.chat

import com.qualeno.messenger.data.api.MessageDto

/** Gallery grid row — date header or media tile. */
internal sealed class GalleryGridItem {
    /**
     * Headers with equal labels are equal, because data class equality is structural.
     */
    data class Header(val label: String) : GalleryGridItem()
    data class Media(val message: MessageDto) : GalleryGridItem()
}
