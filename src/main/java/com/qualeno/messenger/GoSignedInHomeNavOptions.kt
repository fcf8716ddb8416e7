package com.qualeno.messenger

import androidx.navigation.NavOptionsBuilder

/** Clears the whole back stack with `popUpTo(0){inclusive}`. */
internal object GoSignedInHomeNavOptions : (NavOptionsBuilder) -> Unit {
    override fun invoke(navigate: NavOptionsBuilder) {
        // With inclusive set, no earlier entry survives for Back to return to.
        navigate.popUpTo(0) { inclusive = true }
    }
}
