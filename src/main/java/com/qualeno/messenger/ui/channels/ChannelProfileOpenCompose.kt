/*
 * Returns a remembered callback whose only effect is setting the compose-open flag to true.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun rememberChannelProfileOpenComposeAction(
    composeOpenState: MutableState<Boolean>,
): () -> Unit = remember { { composeOpenState.value = true } }
