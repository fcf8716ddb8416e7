/*
 * Hides the country menu by writing false to the shared flag, and works as a plain no-argument
 * callback.
 */
package com.qualeno.messenger.ui.account

import androidx.compose.runtime.MutableState

private class EditProfileCloseCountryMenu(
    private val countryMenu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setCountryMenuVisible(countryMenu, false)
    }
}

private fun setCountryMenuVisible(countryMenu: MutableState<Boolean>, value: Boolean) { countryMenu.value = value }
