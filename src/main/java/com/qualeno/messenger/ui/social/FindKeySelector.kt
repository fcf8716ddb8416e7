package com.qualeno.messenger.ui.social

import com.qualeno.messenger.data.api.PublicUserDto

// List key for a found user: id, else uuid, else name.
internal object FindKeySelector : (PublicUserDto) -> String {
    /**
     * The "find-" prefix keeps these keys apart from other sections' keys.
     */
    override fun invoke(it: PublicUserDto): String = "find-${it.id ?: it.uuid ?: it.name}"
}
