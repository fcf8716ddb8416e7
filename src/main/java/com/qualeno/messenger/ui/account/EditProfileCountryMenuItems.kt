/*
 * Emits one menu entry for each element of EditCountryDials, each labelled by its displayLabel().
 * Clicking an entry stores that dial in country and then hides the menu.
 */
package com.qualeno.messenger.ui.account

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class EditProfileCountryMenuItems(
    private val country: MutableState<EditCountryDial>,
    private val countryMenu: MutableState<Boolean>,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        // Entries appear in the iteration order of EditCountryDials, and if it is empty no items
        // are emitted.
        EditCountryDials.forEach { dial ->
            DropdownMenuItem(
                text = { Text(dial.displayLabel()) },
                onClick = {
                    setCountry(country, dial)
                    setCountryMenuVisible(countryMenu, false)
                },
            )
        }
    }
}

private fun setCountry(country: MutableState<EditCountryDial>, value: EditCountryDial) { country.value = value }

private fun setCountryMenuVisible(countryMenu: MutableState<Boolean>, value: Boolean) { countryMenu.value = value }
