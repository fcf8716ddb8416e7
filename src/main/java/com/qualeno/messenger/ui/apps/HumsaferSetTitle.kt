/*
 * Setter callback that stores each edited value in the title state.
 */
package com.qualeno.messenger.ui.apps

private class HumsaferSetTitle(
  private val title: androidx.compose.runtime.MutableState<String>,
) : (String) -> Unit {
  override fun invoke(value: String) {
    title.value = value
  }
}
