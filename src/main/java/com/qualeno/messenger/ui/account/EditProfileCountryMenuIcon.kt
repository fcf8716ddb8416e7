/*
 * Shows a drop-down arrow button that opens the country menu by writing true to the countryMenu
 * flag, and any composable reading that state recomposes.
 */
package com.qualeno.messenger.ui.account

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class EditProfileCountryMenuIcon(
    private val countryMenu: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        IconButton(
            onClick = {
                setCountryMenuVisible(countryMenu, true)
            },
        ) {
            Icon(
                Icons.Default.ArrowDropDown,
                contentDescription = "Выбрать страну",
            )
        }
    }
}

/**
 * This helper is private to the file, so other files in this package can declare their own helper
 * with the same name.
 */
private fun setCountryMenuVisible(countryMenu: MutableState<Boolean>, value: Boolean) { countryMenu.value = value }
