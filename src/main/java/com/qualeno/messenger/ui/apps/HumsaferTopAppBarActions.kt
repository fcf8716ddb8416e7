/*
 * Supplies the top app bar's action slot: one button that flips the shared showCreate flag, which
 * the post action also resets after success.
 */
package com.qualeno.messenger.ui.apps

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

private class HumsaferTopAppBarActions(
  private val showCreate: androidx.compose.runtime.MutableState<Boolean>,
) : @Composable (androidx.compose.foundation.layout.RowScope) -> Unit {
  @Composable
  override fun invoke(rowScope: androidx.compose.foundation.layout.RowScope) {
    Button(
      onClick = { showCreate.value = !showCreate.value },
      modifier = Modifier.padding(end = 8.dp),
    ) {
      // The label follows the flag, reading Close while it is true and Post trip otherwise.
      Text(if (showCreate.value) "Close" else "Post trip")
    }
  }
}
