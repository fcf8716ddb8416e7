/*
 * Click handler that opens the add sheet by setting its visibility flag.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState

internal fun ShowAddSheetAction(showAddSheet: MutableState<Boolean>): () -> Unit =
    { showAddSheet.value = true }
