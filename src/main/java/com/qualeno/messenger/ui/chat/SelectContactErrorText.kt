/*
 * Shows an error message as a lazy-list item in the theme's error colour, padded 16dp on every
 * side; the caller decides when msg is shown.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.SelectContactErrorText(
    msg: String,
) {
    Text(
        msg,
        color = MaterialTheme.colorScheme.error,
        modifier = Modifier.padding(16.dp),
    )
}
