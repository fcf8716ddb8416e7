/*
 * Click handler passing its fixed day offset to the supplied callback.
 */
package com.qualeno.messenger.ui.services

internal class DateOffsetClick(
    private val onPickDateOffset: (Int) -> Unit,
    private val offset: Int,
) : () -> Unit {
    override fun invoke() {
        onPickDateOffset(offset)
    }
}
