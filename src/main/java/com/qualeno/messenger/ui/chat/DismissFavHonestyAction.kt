/*
 * Wraps the favorites warning and error states in a no-argument callable that hands both to
 * dismissFavHonesty.
 */
package com.qualeno.messenger.ui.chat

internal class DismissFavHonestyAction(
    private val favWarn: androidx.compose.runtime.MutableState<String?>,
    private val favError: androidx.compose.runtime.MutableState<String?>,
) : () -> Unit {
    override fun invoke() { dismissFavHonesty(favWarn, favError) }
}
