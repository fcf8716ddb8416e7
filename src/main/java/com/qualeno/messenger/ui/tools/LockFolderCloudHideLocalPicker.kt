/*
 * A no-argument callback that closes the local picker by setting the shared show flag to false.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.runtime.MutableState

class LockFolderCloudHideLocalPicker(private val showPickLocal: MutableState<Boolean>) :
    () -> kotlin.Unit {
  override fun invoke() {
    setShowPickLocal(showPickLocal, false)
  }
}
