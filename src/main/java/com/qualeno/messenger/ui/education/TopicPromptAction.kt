/*
 * Fills the shared prompt state with a quiz-prep request for one fixed topic.
 */
package com.qualeno.messenger.ui.education

internal class TopicPromptAction(
  private val topic: String,
  private val prompt: androidx.compose.runtime.MutableState<String>,
) : () -> Unit {
  override fun invoke() {
    prompt.value = "Quiz prep on: $topic"
  }
}
