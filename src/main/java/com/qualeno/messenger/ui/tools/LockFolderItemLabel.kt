/*
 * Renders a vault item's name as text, called with the RowScope of a button's content.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.qualeno.messenger.data.LockFolderItem

internal class LockFolderItemLabel(private val item: LockFolderItem) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(item.name)
    }
}
