/*
 * Label for a retry button that reads Retrying… while walletReceiptLoading reports the shared
 * loading state as set, and Retry otherwise.
 */
package com.qualeno.messenger.ui.payments

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class RetryButtonLabel(
    private val loadingState: MutableState<Boolean>,
) {
    @Composable
    fun RowScope.Content() {
        Text(
            text = if (walletReceiptLoading(loadingState)) "Retrying…" else "Retry",
        )
    }
}
