package com.qualeno.messenger.ui.auth

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composer

/**
 * Back button: a tap only calls onBack, and no screen state is touched here.
 */
private class SecondaryEmailBackIconButton(
    private val onBack: () -> Unit,
) : (Composer, Int) -> Unit {
    override fun invoke(p1: Composer, p2: Int) {
        IconButton(
            onClick = onBack,
            content = `ComposableSingletons$SecondaryEmailScreenKt`.`lambda-2`,
        )
    }
}
