/*
 * Username input drawn as a full-width, single-line outlined text field with 8 dp rounded corners
 * and an "@" as its leading icon.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class NewContactScreenUsernameField(
  private val usernameState: MutableState<String>,
) : @Composable () -> kotlin.Unit {
  @Composable
  override fun invoke() {
    // The value comes from getUsername, and every edit is passed to setUsername. The "@" is drawn
    // in the icon slot, so it is not part of the text handed to setUsername.
    androidx.compose.material3.OutlinedTextField(
      value = getUsername(usernameState),
      onValueChange = { setUsername(usernameState, it) },
      modifier = Modifier.fillMaxWidth(),
      label = { androidx.compose.material3.Text("Username") },
      leadingIcon = { androidx.compose.material3.Text("@") },
      singleLine = true,
      shape = androidx.compose.foundation.shape.RoundedCornerShape(8f.dp),
    )
  }
}
