/*
 * Wraps setPasskeyLabel as a text-change callback bound to the label state.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState

fun passkeyLabelSetter(label: MutableState<String>): (String) -> Unit = { setPasskeyLabel(label, it) }
