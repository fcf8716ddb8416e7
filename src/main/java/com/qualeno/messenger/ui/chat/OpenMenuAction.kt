/*
 * Menu callback that shows the menu by setting its open flag.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

internal class OpenMenuAction(private val menuOpen: MutableState<Boolean>) : Function0<Unit> { override fun invoke() { menuOpen.value = true } }
