/*
 * Maps a list index to the content type of the item at that index; an index outside items throws.
 */
package com.qualeno.messenger.ui.geo

internal class GeoLadderPickerSheetContentTypeLookup3(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(
        index: Int,
    ): Any? = contentType.invoke(
        items[index],
    )
}
