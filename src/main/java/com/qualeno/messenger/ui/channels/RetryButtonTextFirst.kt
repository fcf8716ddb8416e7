/*
 * Builds the retry button label from the kind of the last failure, read from state inside the
 * composable lambda.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Only the exact kind "remove" gives "Retry remove"; any other value, empty included, shows
 * "Retry".
 */
internal class RetryButtonTextFirst(
  private val lastFailKind: MutableState<String>,
) {
  // Label content for the retry TextButton.
  val content: @Composable RowScope.() -> Unit = {
    Text(text = if (readLastFailKind(lastFailKind) == "remove") "Retry remove" else "Retry")
  }
}

private fun readLastFailKind(lastFailKind: MutableState<String>): String = lastFailKind.value
