/*
 * Shows the country menu by writing true to the shared flag, and can be used wherever a
 * no-argument callback is expected.
 */
package com.qualeno.messenger.ui.account

import androidx.compose.runtime.MutableState

private class EditProfileOpenCountryMenu(
    private val countryMenu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setCountryMenuVisible(countryMenu, true)
    }
}

private fun setCountryMenuVisible(countryMenu: MutableState<Boolean>, value: Boolean) { countryMenu.value = value }
