package com.qualeno.messenger

import androidx.navigation.NavOptionsBuilder

/** Clears the whole back stack with `popUpTo(0){inclusive}`. */
internal object GoSignedInTermsNavOptions : (NavOptionsBuilder) -> Unit {
    override fun invoke(navigate: NavOptionsBuilder) {
        // Inclusive also removes the root entry, so nothing remains behind the new screen.
        navigate.popUpTo(0) { inclusive = true }
    }
}
