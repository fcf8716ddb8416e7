/*
 * Sets the shared picker state to the key retention via setPicker when invoked.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

internal class SetRetentionPickerAction(
  private val picker: MutableState<String?>,
) : (() -> Unit) {
  override fun invoke() = setPicker(picker, "retention")
}
