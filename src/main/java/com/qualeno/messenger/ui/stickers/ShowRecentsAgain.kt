package com.qualeno.messenger.ui.stickers

import androidx.compose.runtime.MutableState

// Unhides the recents row and tells the user about it.
internal class ShowRecentsAgain(
    private val hideRecentsState: MutableState<Boolean>,
    private val flashState: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Only clears the hide flag; the row's data is not reloaded here.
        setHideRecents(hideRecentsState, false)
        setFlash(flashState, "Recents shown again")
    }
}

private fun setHideRecents(s: MutableState<Boolean>, v: Boolean) { s.value = v }
