/*
 * Maps a list index to the key computed for the item there; an index outside items throws.
 */
package com.qualeno.messenger.ui.geo

internal class GeoLadderPickerSheetKeyLookup10(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(
        index: Int,
    ): Any =
        key.invoke(
        items[index],
    )
}
