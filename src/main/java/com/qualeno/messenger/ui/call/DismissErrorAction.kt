/*
 * Callback that clears the shared error state by delegating to dismissLinksHonesty.
 */
package com.qualeno.messenger.ui.call

import androidx.compose.runtime.MutableState

internal class DismissErrorAction(private val error: MutableState<String?>) : () -> Unit {
    override fun invoke() = dismissLinksHonesty(error)
}
