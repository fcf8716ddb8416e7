/*
 * Title slot for the select-contact bar that switches on searchOpen between a single-line search
 * field bound to query and a title with a contact count.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

/**
 * contactCount is a plain Int fixed at construction, so the shown count only changes when a new
 * header is built.
 */
internal class SelectContactHeader(private val searchOpen: MutableState<Boolean>, private val query: MutableState<String>, private val contactCount: Int) : @Composable () -> Unit { @Composable override fun invoke() {
    if (searchOpen.value) {
        // Each edit writes query at once, so readers of it see the text on every keystroke.
        OutlinedTextField(
            value = query.value,
            onValueChange = { query.value = it },
            modifier = Modifier.fillMaxWidth(),
            placeholder = { Text("Search contacts") },
            singleLine = true
        )
    } else {
        Column {
            Text("Select contact", fontWeight = FontWeight.SemiBold)
            Text("$contactCount contacts", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}
}
