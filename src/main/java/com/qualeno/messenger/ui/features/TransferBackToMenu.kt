/*
 * Returns a handler that sets mode to "menu" and passes null to setTransferError.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState

fun transferBackToMenu(mode: MutableState<String>, error: MutableState<String?>): () -> Unit = { setTransferMode(mode, "menu"); setTransferError(error, null) }
