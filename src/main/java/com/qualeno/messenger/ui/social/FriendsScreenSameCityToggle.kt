/*
 * Returns a callback that inverts a shared same-city Boolean on every call, so true becomes false
 * and false becomes true.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState

internal fun FriendsScreenSameCityToggle(filterSameCity: MutableState<Boolean>): Function0<Unit> {
    return object : Function0<Unit> {
        override fun invoke() {
            toggle()
        }
        private fun toggle() {
            filterSameCity.value = !filterSameCity.value
        }
    }
}
