/*
 * Keys a public user row by the first non-null of id, uuid and name, prefixed with "id-".
 */
package com.qualeno.messenger.ui.social

import com.qualeno.messenger.data.api.PublicUserDto

private object IdKey : (PublicUserDto) -> Any {
    override fun invoke(it: PublicUserDto): Any {
        return "id-${it.id ?: it.uuid ?: it.name}"
    }
}
