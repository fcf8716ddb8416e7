/*
 * A private function object that takes nothing, returns Unit and does nothing.
 */
package com.qualeno.messenger.ui.chat

private object EmptyAction2 : () -> Unit { override fun invoke() {} }
