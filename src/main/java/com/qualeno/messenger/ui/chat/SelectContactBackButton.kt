/*
 * Back arrow for the select-contact bar whose press first undoes search. With search open it
 * closes search and empties the query, and only with search closed does it call onBack.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class SelectContactBackButton(private val onBack: () -> Unit, private val searchOpen: MutableState<Boolean>, private val query: MutableState<String>) : @Composable () -> Unit { @Composable override fun invoke() {
    IconButton(onClick = {
        if (searchOpen.value) {
            searchOpen.value = false
            query.value = ""
        } else {
            onBack()
        }
    }) {
        Icon(Icons.Default.ArrowBack, null)
    }
}
}
