/*
 * Callback that sets the shared media mode to the "video" value.
 */
package com.qualeno.messenger.ui.call

import androidx.compose.runtime.MutableState

internal class SelectVideoModeAction(private val mediaMode: MutableState<String>) : () -> Unit {
    override fun invoke() {
        mediaMode.value = "video"
    }
}
