/*
 * Supplies a reusable row body for a call button: a phone icon, a 4 dp gap, then the word "Call",
 * placed left to right by the enclosing Row.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object FreelancerCallButtonContent {
    /**
     * The icon's content description is null, so accessibility services read only the "Call" text
     * beside it, and the 18 dp size keeps the icon small next to the label.
     */
    internal var content: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Call,
            contentDescription = null,
            modifier = Modifier.size(18.dp)
        )
        Spacer(Modifier.width(4.dp))
        Text("Call")
    }
}
