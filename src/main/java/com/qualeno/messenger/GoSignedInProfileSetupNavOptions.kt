package com.qualeno.messenger

import androidx.navigation.NavOptionsBuilder

/** Clears the whole back stack with `popUpTo(0){inclusive}`. */
internal object GoSignedInProfileSetupNavOptions : (NavOptionsBuilder) -> Unit {
    override fun invoke(navigate: NavOptionsBuilder) {
        // Inclusive pops the root too, leaving the target as the only entry.
        navigate.popUpTo(0) { inclusive = true }
    }
}
