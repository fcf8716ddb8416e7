/*
 * Shows the short name and day count as one text, so d = 7 ends in "· 7 d".
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun DayLabel(
    short: String,
    d: Int,
) {
    Text(text = "$short · $d d")
}
