package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

/**
 * Only opens search; the query keeps its value until back clears it.
 */
internal class OpenSearchAction(private val searchOpen: MutableState<Boolean>) : Function0<Unit> { override fun invoke() { searchOpen.value = true } }
