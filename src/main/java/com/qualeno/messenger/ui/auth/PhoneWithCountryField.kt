/*
 * Renders a phone input made of a country picker beside a local-number field, with the selected
 * country and the typed number both owned by the caller and reported back through the two change
 * callbacks. Opening the picker shows a searchable dropdown over AuthCountryDials; picking an
 * entry reports it, closes the menu and clears the search. Only the menu's open flag and the
 * search text are kept as local state, and they are reset together whenever the menu closes.
 */
package com.qualeno.messenger.ui.auth

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

@Composable
fun PhoneWithCountryField(
    country: CountryDial,
    onCountryChange: (CountryDial) -> Unit,
    localNumber: String,
    onLocalNumberChange: (String) -> Unit,
    enabled: Boolean = true,
    label: String = "Phone number"
) {
    var menuOpen by remember { mutableStateOf(false) }
    var query by remember { mutableStateOf("") }
    // Keyed on query, so the country list is re-filtered only when the search text changes, not on
    // every recomposition; an empty result is handled below.
    val filtered = remember(query) {
        AuthCountryDials.filter { it.matchesQuery(query) }
    }

    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Fixed width leaves the number field to take whatever remains of the row after this box
        // and the 8dp gap.
        Box(
            modifier = Modifier.width(168.dp)
        ) {
            // Read-only display of the current choice; typing is ignored, and both the field and
            // its trailing icon open the menu, each gated on enabled.
            OutlinedTextField(
                value = "${country.flag} ${country.iso} ${country.dial}",
                onValueChange = {},
                readOnly = true,
                enabled = enabled,
                singleLine = true,
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(enabled = enabled) { menuOpen = true },
                label = { Text("Country") },
                trailingIcon = {
                    IconButton(
                        onClick = { if (enabled) menuOpen = true },
                        enabled = enabled
                    ) {
                        Icon(Icons.Default.ArrowDropDown, contentDescription = null)
                    }
                }
            )
            // Dismissing also clears query so the next opening starts from the full, unfiltered
            // list.
            DropdownMenu(
                expanded = menuOpen,
                onDismissRequest = {
                    menuOpen = false
                    query = ""
                },
                modifier = Modifier.heightIn(max = 360.dp)
            ) {
                Column(Modifier.width(280.dp)) {
                    OutlinedTextField(
                        value = query,
                        onValueChange = { query = it },
                        label = { Text("Search") },
                        singleLine = true,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 12.dp, vertical = 8.dp)
                    )
                    // Capped below the menu's 360dp limit, so the search box stays in view while a
                    // long country list scrolls inside this column.
                    Column(
                        Modifier
                            .heightIn(max = 280.dp)
                            .verticalScroll(rememberScrollState())
                    ) {
                        filtered.forEach { dial ->
                            DropdownMenuItem(
                                text = { Text(dial.displayLabel()) },
                                onClick = {
                                    onCountryChange(dial)
                                    menuOpen = false
                                    query = ""
                                }
                            )
                        }
                        // Shown instead of items when no country matches, so the open menu is
                        // never left blank.
                        if (filtered.isEmpty()) {
                            Text(
                                "No match",
                                modifier = Modifier.padding(16.dp)
                            )
                        }
                    }
                }
            }
        }
        // Input is stripped to digits and spaces before it reaches the caller, so "+1 (555) 123"
        // arrives as "1 555 123"; Char.isDigit also accepts non-ASCII digits.
        OutlinedTextField(
            value = localNumber,
            onValueChange = { next ->
                onLocalNumberChange(next.filter { it.isDigit() || it == ' ' })
            },
            enabled = enabled,
            singleLine = true,
            modifier = Modifier.weight(1f),
            label = { Text(label) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone)
        )
    }
}
