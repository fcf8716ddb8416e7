/*
 * Derives a chip key: the first non-null of id, uuid and name, prefixed with "pub-".
 */
package com.qualeno.messenger.ui.social

import com.qualeno.messenger.data.api.PublicUserDto

internal object PublicUserKey : (PublicUserDto) -> Any {
	override fun invoke(it: PublicUserDto): Any {
		val value = it.id ?: it.uuid ?: it.name
		return "pub-$value"
	}
}
