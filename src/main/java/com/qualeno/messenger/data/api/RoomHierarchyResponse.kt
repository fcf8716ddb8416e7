/*
 * Options offered for one hierarchy level, with an optional level name.
 */
package com.qualeno.messenger.data.api

data class RoomHierarchyResponse(
    val level: String? = null,
    val options: List<RoomHierarchyOptionDto> = emptyList()
)
