/*
 * Content-type function that ignores its item and returns null for any input.
 */
package com.qualeno.messenger.ui.geo

internal object GeoLadderPickerSheetNullContentType2 : (Any?) -> Nothing? {
    override fun invoke(
        item: Any?,
    ): Nothing? = null
}
