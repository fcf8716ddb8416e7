/*
 * Composable lambda that shows the join banner text, a fixed explanatory note and a Dismiss
 * button, stacked in a column with 12dp padding. The dismiss handler is built over the same
 * joinBanner state that the banner belongs to.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class CommunitiesJoinBannerContent(
    private val banner: String,
    private val joinBanner: MutableState<String?>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(Modifier.padding(12.dp)) {
            Text(
                banner,
                fontWeight = FontWeight.Medium,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onPrimaryContainer,
            )
            // The note uses the same onPrimaryContainer color as the banner text, at 80% alpha, so
            // it reads as secondary.
            Text(
                "QualeNo join — not Meta Communities · list updates after refresh.",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onPrimaryContainer.copy(alpha = 0.8f),
                modifier = Modifier.padding(top = 4.dp),
            )
            // remember keeps one handler across recompositions, so TextButton gets a stable
            // onClick. It has no keys, so if a different joinBanner state object is passed in
            // later, the handler keeps using the first one.
            val dismiss = remember { CommunitiesDismissJoinBanner(joinBanner) }
            TextButton(onClick = dismiss) { Text("Dismiss") }
        }
    }
}
