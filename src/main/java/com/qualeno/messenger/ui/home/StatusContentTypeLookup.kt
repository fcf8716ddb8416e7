/*
 * Turns a per-entry content-type function into a lookup by index over the given status groups.
 */
package com.qualeno.messenger.ui.home

import com.qualeno.messenger.data.api.StatusFeedGroupDto

internal class StatusContentTypeLookup(
	private val contentType: (StatusFeedGroupDto) -> Any?,
	private val items: List<StatusFeedGroupDto>,
) : (Int) -> Any? {
	override fun invoke(index: Int): Any? = contentType(items[index])
}
