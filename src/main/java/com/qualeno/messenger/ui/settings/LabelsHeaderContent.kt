/*
 * Composable header for the labels section: a bold title and, only when the shared label list is
 * non-empty, a small muted summary line. The total comes from the list itself, which is read
 * during composition. The custom and system counts are fixed constructor values and are not
 * recomputed from the list.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import com.qualeno.messenger.data.api.ChatLabelDto

internal class LabelsHeaderContent(
    private val labels: MutableState<List<ChatLabelDto>>,
    private val customCount: Int,
    private val systemCount: Int,
) {
    @Composable
    operator fun invoke() =
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text("Labels", fontWeight = FontWeight.SemiBold)
            // With an empty list only the title is drawn, so no "0 labels" line appears.
            if (labels.value.isNotEmpty()) {
                // The singular form is used only for exactly one label: 1 gives "1 label", 3 gives
                // "3 labels".
                val base =
                    buildString {
                        append(labels.value.size)
                        append(
                            if (labels.value.size == 1) " label" else " labels",
                        )
                    }
                // Adds the custom/system breakdown when either count is known
                val enriched =
                    buildString {
                        append(base)
                        if (customCount > 0 || systemCount > 0) {
                            append(" · ")
                            append("$customCount custom")
                            // For example, 3 labels with custom 2 and system 1 gives "3 labels · 2
                            // custom · 1 system". With system 0 the system part is dropped. Custom
                            // 0 with system 2 still prints "0 custom".
                            if (systemCount > 0) {
                                append(" · $systemCount system")
                            }
                        }
                    }
                Text(
                    enriched,
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
}
