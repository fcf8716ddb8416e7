/*
 * Same as AffiliatesScreenShareAction: on click it passes its captured share text, context and
 * error holder to affiliatesScreenShareText.
 */
package com.qualeno.messenger.ui.market

import android.content.Context
import androidx.compose.runtime.MutableState

private class AffiliatesScreenShareAction2 (
    val share: String?,
    val context: Context,
    val error: MutableState<String?>
) : () -> Unit {
    override operator fun invoke() {
        affiliatesScreenShareText(context, error, share)
    }
}
