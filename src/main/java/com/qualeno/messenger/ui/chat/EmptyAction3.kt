/*
 * A private do-nothing callback with no arguments, usable where () -> Unit is expected.
 */
package com.qualeno.messenger.ui.chat

private object EmptyAction3 : () -> Unit { override fun invoke() {} }
