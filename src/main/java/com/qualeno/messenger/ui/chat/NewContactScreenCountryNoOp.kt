package com.qualeno.messenger.ui.chat

// Accepts a new value and ignores it.
internal object NewContactScreenCountryNoOp : (String) -> kotlin.Unit {
  /**
   * A single shared instance. The incoming string is dropped and never stored.
   */
  override fun invoke(it: String) {
  }
}
