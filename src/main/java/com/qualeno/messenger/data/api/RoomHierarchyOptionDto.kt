/*
 * One selectable hierarchy option, whose count stays null when the JSON omits it.
 */
package com.qualeno.messenger.data.api

data class RoomHierarchyOptionDto(
    val value: String = "",
    val label: String = "",
    val count: Int? = null
)
