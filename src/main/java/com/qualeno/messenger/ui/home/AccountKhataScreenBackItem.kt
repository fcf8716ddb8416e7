/*
 * Shows a back control for the khata list: an 8dp gap above a full-width outlined button whose
 * click simply calls the supplied onBack.
 */
package com.qualeno.messenger.ui.home

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
private fun LazyItemScope.AccountKhataScreenBackItem(onBack: () -> Unit) {
    Spacer(Modifier.height(8.dp))
    // fillMaxWidth stretches the button across the item's full width.
    OutlinedButton(onClick = onBack, modifier = Modifier.fillMaxWidth()) { AccountKhataScreenBackLabel() }
}
