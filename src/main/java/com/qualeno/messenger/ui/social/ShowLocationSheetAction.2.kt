package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState

/**
 * Opening handler only. This class never passes false.
 */
internal class ShowLocationSheetAction(private val showLocationSheet: MutableState<Boolean>) : () -> Unit {
    override fun invoke() = setShowLocationSheet(showLocationSheet, true)
}
