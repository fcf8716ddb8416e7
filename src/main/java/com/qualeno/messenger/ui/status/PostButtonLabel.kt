/*
 * Chooses the post button text from shared flags. Busy takes priority, so both flags true gives
 * posting, importing alone gives wait, and neither gives post.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

@Composable
internal fun RowScope.PostButtonLabel(
    busy: MutableState<Boolean>,
    importing: MutableState<Boolean>,
) {
    Text(
        when {
            readBusy(busy) -> "Posting…"
            readImporting(importing) -> "Wait…"
            else -> "Post"
        },
    )
}

private fun readImporting(importing: MutableState<Boolean>): Boolean = importing.value

/**
 * Private overload that takes only busy. It makes the same posting or post choice in bold and has
 * no importing case.
 */
@Composable
private fun RowScope.PostButtonLabel(
    busy: MutableState<Boolean>,
) {
    Text(
        if (isBusy(busy)) "Posting…" else "Post",
        fontWeight = FontWeight.Bold,
    )
}

/**
 * Function-typed class usable as RowScope content. It renders the same bold posting or post text,
 * tinted with the given colour.
 */
private class PostButtonLabel(
    private val onBg: Color,
    private val busy: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
    @Composable override fun invoke(scope: RowScope) {
        Text(
            text = if (isBusy(busy)) "Posting…" else "Post",
            color = onBg,
            fontWeight = FontWeight.Bold,
        )
    }
}

private fun readBusy(busy: MutableState<Boolean>): Boolean = busy.value

private fun isBusy(busy: MutableState<Boolean>): Boolean = busy.value
