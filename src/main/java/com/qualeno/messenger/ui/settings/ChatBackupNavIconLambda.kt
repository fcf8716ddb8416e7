/*
 * Navigation icon content: an icon button labelled with the text Back that calls onBack when
 * tapped.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.material3.Text
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

class ChatBackupNavIconLambda(
    private val onBack: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        IconButton(
            onClick = onBack,
            content = { Text("Back") },
        )
    }
}
