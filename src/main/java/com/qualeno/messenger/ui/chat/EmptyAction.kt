/*
 * A private no-argument function object whose invoke does nothing at all.
 */
package com.qualeno.messenger.ui.chat

private object EmptyAction : () -> Unit { override fun invoke() {} }
