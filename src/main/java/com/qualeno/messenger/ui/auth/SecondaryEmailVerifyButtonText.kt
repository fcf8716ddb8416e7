package com.qualeno.messenger.ui.auth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState

private class SecondaryEmailVerifyButtonText(
    private val loading: MutableState<Boolean>,
) : (RowScope, Composer, Int) -> Unit {
    override fun invoke(p1: RowScope, p2: Composer, p3: Int) {
        // The label follows loading, which the verify flow sets before the request and clears
        // after it.
        Text(if (loading.value) "Busy · Verifying…" else "Verify email")
    }
}
