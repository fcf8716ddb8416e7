/*
 * Holds one menu group: optional name, title, key and label strings plus its CatalogDto items.
 */
package com.qualeno.messenger.data.api

data class MenuGroupDto(
    val name: String? = null,
    val title: String? = null,
    val key: String? = null,
    val label: String? = null,
    val items: List<CatalogDto> = emptyList(),
)
