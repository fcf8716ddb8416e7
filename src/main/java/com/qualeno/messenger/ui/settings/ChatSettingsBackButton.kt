/*
 * Draws a back icon button that calls onBack when tapped and uses the shared back string as its
 * content description for accessibility services.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.qualeno.messenger.R

@Composable
fun ChatSettingsBackButton(onBack: () -> Unit) {
    IconButton(onClick = onBack) {
        Icon(
            painter = painterResource(R.drawable.ic_material_symbols_arrow_back_rounded),
            contentDescription = stringResource(R.string.common_back),
        )
    }
}
