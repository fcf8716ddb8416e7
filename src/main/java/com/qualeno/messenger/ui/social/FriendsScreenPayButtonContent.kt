/*
 * Draws the pay button's inner content: an 18 dp spinner with a 2 dp stroke while payBusy is true,
 * otherwise the Premium label. Reading payBusy.value during composition makes this recompose
 * whenever the purchase code flips the flag.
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

internal class FriendsScreenPayButtonContent(
    private val payBusy: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        if (payBusy.value) {
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                strokeWidth = 2.dp
            )
        } else {
            Text("Pay & unlock Premium")
        }
    }
}
