/*
 * Packages the error and soft-warning states as a callable that hands both to dismissTrayHonesty.
 */
package com.qualeno.messenger.ui.stickers

import androidx.compose.runtime.MutableState

internal class DismissTrayHonestyAction(
    private val error: MutableState<String?>,
    private val softWarn: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
                dismissTrayHonesty(error, softWarn)
            }
}
