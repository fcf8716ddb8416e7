package com.qualeno.messenger.ui.call

import androidx.compose.runtime.MutableState

/** The Call screen's chrome hide/show toggle action, flipping [callChromeCollapsed]. */
fun callChromeToggleAction(callChromeCollapsed: MutableState<Boolean>): () -> Unit = { callChromeCollapsed.value = !callChromeCollapsed.value }
