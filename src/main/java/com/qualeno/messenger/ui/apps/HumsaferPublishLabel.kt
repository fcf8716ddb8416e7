/*
 * Supplies the publish button's row content, a label reading "Posting…" while busy is true and
 * "Publish trip" otherwise.
 */
package com.qualeno.messenger.ui.apps

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class HumsaferPublishLabel(
  private val busy: androidx.compose.runtime.MutableState<Boolean>,
) : @Composable (androidx.compose.foundation.layout.RowScope) -> Unit {
  @Composable
  override fun invoke(rowScope: androidx.compose.foundation.layout.RowScope) {
    Text(if (busy.value) "Posting…" else "Publish trip")
  }
}
