/*
 * Used as a navigate options block; sets launchSingleTop, so a destination already on top isn't
 * pushed twice.
 */
package com.qualeno.messenger

import androidx.navigation.NavOptionsBuilder

/** Navigates with `launchSingleTop` set. */
internal object GoSignedInSingleTop : (NavOptionsBuilder) -> Unit {
    override fun invoke(navigate: NavOptionsBuilder) {
        navigate.launchSingleTop = true
    }
}
