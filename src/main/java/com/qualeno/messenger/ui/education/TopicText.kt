/*
 * Renders the topic as Compose Text, cut to its first 40 characters.
 */
package com.qualeno.messenger.ui.education

import androidx.compose.runtime.Composable

internal class TopicText(
  private val topic: String,
) : @Composable () -> Unit {
  @Composable
  override fun invoke() {
    androidx.compose.material3.Text(topic.take(40))
  }
}
