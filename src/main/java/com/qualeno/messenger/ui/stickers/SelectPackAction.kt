/*
 * Keeps one pack index and, when invoked, passes it with the shared selection state to
 * setSelectedPackIndex.
 */
package com.qualeno.messenger.ui.stickers

import androidx.compose.runtime.MutableIntState

internal class SelectPackAction(
    private val idx: Int,
    private val selectedPackIndex: MutableIntState
) : () -> Unit {
    override fun invoke() {
                setSelectedPackIndex(selectedPackIndex, idx)
            }
}
