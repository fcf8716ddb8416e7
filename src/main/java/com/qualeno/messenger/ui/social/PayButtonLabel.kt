/*
 * Supplies the content of the pay button's row: a small spinner while the shared payBusy flag is
 * true, otherwise the fixed label text.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** The pay button's label, or a spinner while the payment is in progress. */
internal class PayButtonLabel(private val payBusy: MutableState<Boolean>) {
    @Composable
    fun RowScope.Content() {
        // Reading payBusy.value during composition makes this content recompose whenever the pay
        // flow flips the flag.
        if (isPayBusy(payBusy)) {
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                strokeWidth = 2.dp,
            )
        } else {
            Text("Pay & unlock Premium")
        }
    }
}

private fun isPayBusy(state: MutableState<Boolean>): Boolean = state.value
