/*
 * Turns a per-entry key function into a lookup by index over the given status groups.
 */
package com.qualeno.messenger.ui.home

import com.qualeno.messenger.data.api.StatusFeedGroupDto

internal class StatusKeyLookup(
	private val key: (StatusFeedGroupDto) -> Any,
	private val items: List<StatusFeedGroupDto>,
) : (Int) -> Any {
	override fun invoke(index: Int): Any = key(items[index])
}
