/*
 * Adapts the mark-animated state into a (Boolean) -> Unit callback that stores each toggle value
 * unchanged.
 */
package com.qualeno.messenger.ui.stickers

import androidx.compose.runtime.MutableState

/** Forwards mark-animated changes. */
internal class MarkAnimatedToggle(
    private val markAnimated: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) = setMarkAnimated(markAnimated, value)
}

private fun setMarkAnimated(s: MutableState<Boolean>, v: Boolean) { s.value = v }
