/*
 * Supplies a reusable row body for a message button: an 18 dp message icon, a 4 dp gap, then the
 * word "Message", placed in order by the enclosing Row.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Message
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object FreelancerMessageButtonContent {
    /**
     * The AutoMirrored icon flips in right-to-left layouts, and its null content description
     * leaves the "Message" text as the only thing screen readers announce.
     */
    internal var content: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.Message,
            contentDescription = null,
            modifier = Modifier.size(18.dp)
        )
        Spacer(Modifier.width(4.dp))
        Text("Message")
    }
}
