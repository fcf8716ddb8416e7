/*
 * Menu callback that closes the menu by clearing its open flag.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

internal class CloseMenuAction(private val menuOpen: MutableState<Boolean>) : Function0<Unit> { override fun invoke() { menuOpen.value = false } }
