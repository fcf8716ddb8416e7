/*
 * Click handler that passes its share text, fixed at construction, to affiliatesScreenShareText
 * together with the context and the error holder.
 */
package com.qualeno.messenger.ui.market

import android.content.Context
import androidx.compose.runtime.MutableState

private class AffiliatesScreenShareAction (
    val share: String?,
    val context: Context,
    val error: MutableState<String?>
) : () -> Unit {
    override operator fun invoke() {
        affiliatesScreenShareText(context, error, share)
    }
}
