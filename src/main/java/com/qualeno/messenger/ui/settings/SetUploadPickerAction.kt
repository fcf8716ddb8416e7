/*
 * Sets the shared picker state to the key upload via setPicker when invoked.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

internal class SetUploadPickerAction(
  private val picker: MutableState<String?>,
) : (() -> Unit) {
  override fun invoke() = setPicker(picker, "upload")
}
