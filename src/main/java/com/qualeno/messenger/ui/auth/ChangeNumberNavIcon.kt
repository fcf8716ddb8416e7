/*
 * Back button that calls onBack only while loading is false, so taps during loading do nothing.
 */
package com.qualeno.messenger.ui.auth

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun ChangeNumberNavIcon(onBack: () -> Unit, loading: MutableState<Boolean>) {
    IconButton(
        onClick = { if (!loading.value) onBack() },
    ) {
        backIcon()
    }
}
