/*
 * Another private Boolean callback whose invoke discards its argument and does nothing.
 */
package com.qualeno.messenger.ui.chat

private object EmptyBooleanAction2 : (Boolean) -> Unit { override fun invoke(value: Boolean) {} }
