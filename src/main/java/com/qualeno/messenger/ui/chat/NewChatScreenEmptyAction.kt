package com.qualeno.messenger.ui.chat

// Does nothing when invoked.
internal object NewChatScreenEmptyAction : () -> kotlin.Unit {
  /**
   * A single shared instance that can be passed wherever a no-argument callback is expected.
   */
  override fun invoke() {
  }
}
