/*
 * Builds the generate button's row content, which shows an ellipsis in place of "Generate" while
 * isTransferBusy reports busy.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

fun transferCodeButtonText(busy: MutableState<Boolean>): @Composable RowScope.() -> Unit = {
    Text(if (isTransferBusy(busy)) "…" else "Generate")
}
