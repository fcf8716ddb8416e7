/*
 * A no-argument callback that opens the local picker by setting the shared show flag to true.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.runtime.MutableState

class LockFolderCloudShowLocalPicker(private val showPickLocal: MutableState<Boolean>) :
    () -> kotlin.Unit {
  override fun invoke() {
    setShowPickLocal(showPickLocal, true)
  }
}
