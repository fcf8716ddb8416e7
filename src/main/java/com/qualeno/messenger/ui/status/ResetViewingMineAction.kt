/*
 * Action that sets viewingMine to false; calling it again has the same effect as calling it once.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState

internal class ResetViewingMineAction(
    private val viewingMine: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setViewingMine(viewingMine, false)
    }
}

private fun setViewingMine(viewingMine: MutableState<Boolean>, value: Boolean) { viewingMine.value = value }
