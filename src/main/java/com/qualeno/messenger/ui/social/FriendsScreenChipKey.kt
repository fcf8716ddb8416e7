/*
 * Builds a user chip's list key from id, else uuid, else name.
 */
package com.qualeno.messenger.ui.social

import com.qualeno.messenger.data.api.PublicUserDto

internal object FriendsScreenChipKey : (PublicUserDto) -> Any {
    override fun invoke(it: PublicUserDto): Any = "chip-" + (it.id ?: it.uuid ?: it.name)
}
