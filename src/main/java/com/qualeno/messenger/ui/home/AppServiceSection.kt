/*
 * Pairs a section title with its ordered list of service tiles.
 */
package com.qualeno.messenger.ui.home

internal data class AppServiceSection(
    val title: String,
    val tiles: List<AppServiceTile>,
)
