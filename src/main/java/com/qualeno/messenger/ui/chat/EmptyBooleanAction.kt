/*
 * A private (Boolean) -> Unit callback that ignores the value it receives.
 */
package com.qualeno.messenger.ui.chat

private object EmptyBooleanAction : (Boolean) -> Unit { override fun invoke(value: Boolean) {} }
