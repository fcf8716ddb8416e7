package com.qualeno.messenger.ui.home

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Label of the khata screen's full-width back button. */
@Composable
internal fun AccountKhataScreenBackLabel() {
    Text("Back")
}

/** Delete icon of a khata entry row; screen readers announce "Delete". */
@Composable
internal fun AccountKhataScreenDeleteIcon() {
    Icon(Icons.Filled.Delete, contentDescription = "Delete")
}
