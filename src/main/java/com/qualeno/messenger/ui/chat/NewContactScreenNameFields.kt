/*
 * Renders the first-name and last-name inputs as two full-width, single-line outlined text fields
 * with 8 dp rounded corners, stacked with a 10 dp gap. Each field reads its text through a getter
 * on its own MutableState and sends every edit to the matching setter.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class NewContactScreenNameFields(
  private val firstNameState: MutableState<String>,
  private val lastNameState: MutableState<String>,
) : @Composable () -> kotlin.Unit {
  @Composable
  override fun invoke() {
    // The shown value always comes from getFirstName. An edit only appears once setFirstName has
    // updated firstNameState and the field recomposes.
    androidx.compose.material3.OutlinedTextField(
      value = getFirstName(firstNameState),
      onValueChange = { setFirstName(firstNameState, it) },
      modifier = Modifier.fillMaxWidth(),
      label = { androidx.compose.material3.Text("First name") },
      singleLine = true,
      shape = androidx.compose.foundation.shape.RoundedCornerShape(8f.dp),
    )
    // This fixed 10 dp gap is the only spacing between the two fields.
    androidx.compose.foundation.layout.Spacer(Modifier.height(10f.dp))
    androidx.compose.material3.OutlinedTextField(
      value = getLastName(lastNameState),
      onValueChange = { setLastName(lastNameState, it) },
      modifier = Modifier.fillMaxWidth(),
      label = { androidx.compose.material3.Text("Last name") },
      singleLine = true,
      shape = androidx.compose.foundation.shape.RoundedCornerShape(8f.dp),
    )
  }
}
