/*
 * Click callback that passes its fixed seconds value to onPick.
 */
package com.qualeno.messenger.ui.tools

internal class AutoLockPickAction(
    private val onPick: (Int) -> Unit,
    private val sec: Int,
) : () -> Unit {
    override fun invoke() {
        onPick(sec)
    }
}
