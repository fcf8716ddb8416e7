/*
 * Shows up to eight weak topics as chips, and tapping a chip fills the prompt with a request to
 * explain that topic.
 */
package com.qualeno.messenger.ui.education

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun FlowRowScope.WeakTopicChips(
    weakTopics: List<String>,
    prompt: MutableState<String>,
) {
    // Topics after the eighth are dropped, and an empty list draws nothing.
    weakTopics.take(8).forEach { topic ->
        AssistChip(
            onClick = { prompt.value = "Explain this topic simply: $topic" },
            label = { Text(topic) },
        )
    }
}
