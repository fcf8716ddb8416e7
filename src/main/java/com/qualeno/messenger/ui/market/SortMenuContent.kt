/*
 * Renders four dropdown entries that each write a fixed sort key into the caller's shared sort
 * state, close the menu through sortMenuOpen, and mark the key currently selected with a small
 * star.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Both states belong to the caller, and this function only writes them; any sort value other than
 * the four keys below leaves every item without a star.
 */
@Composable
internal fun ColumnScope.SortMenuContent(sort: MutableState<String>, sortMenuOpen: MutableState<Boolean>) {
    // Each onClick sets the key before closing the menu, and picking the already-selected entry
    // just rewrites the same value.
    DropdownMenuItem(
        text = { Text("Newest") },
        onClick = { sort.value = "newest"; sortMenuOpen.value = false },
        trailingIcon = { if (sort.value == "newest") Icon(Icons.Default.Star, contentDescription = null, modifier = Modifier.size(16.dp)) }
    )
    // "price_asc" and "price_desc" differ only in the key written; the arrow labels are the only
    // visible difference.
    DropdownMenuItem(
        text = { Text("Price ↑") },
        onClick = { sort.value = "price_asc"; sortMenuOpen.value = false },
        trailingIcon = { if (sort.value == "price_asc") Icon(Icons.Default.Star, contentDescription = null, modifier = Modifier.size(16.dp)) }
    )
    DropdownMenuItem(
        text = { Text("Price ↓") },
        onClick = { sort.value = "price_desc"; sortMenuOpen.value = false },
        trailingIcon = { if (sort.value == "price_desc") Icon(Icons.Default.Star, contentDescription = null, modifier = Modifier.size(16.dp)) }
    )
    // The star check reads sort.value inside trailingIcon, so the marker moves when another item
    // changes the key.
    DropdownMenuItem(
        text = { Text("Popular") },
        onClick = { sort.value = "popular"; sortMenuOpen.value = false },
        trailingIcon = { if (sort.value == "popular") Icon(Icons.Default.Star, contentDescription = null, modifier = Modifier.size(16.dp)) }
    )
}
