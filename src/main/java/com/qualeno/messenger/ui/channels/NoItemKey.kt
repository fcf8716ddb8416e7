package com.qualeno.messenger.ui.channels

// Default per-item content type: none.
object NoItemKey : Function1<Any?, Any?> {
  /**
   * Returns the same null for every item, so no item is told apart.
   */
  override fun invoke(it: Any?): Any? = null
}
