/*
 * A no-argument callback that clears the shared error state by writing null through writeError.
 */
package com.qualeno.messenger.ui.account

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.ui.features.writeError

internal class ClearErrorAction(
    private val error: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        writeError(error, null)
    }
}
