package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

/** Dismiss action for the premium hint. */
private fun premiumHintDismissAction(showPremiumHint: MutableState<Boolean>): () -> Unit = { showPremiumHint.value = false }
