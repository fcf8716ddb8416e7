/*
 * A private singleton callback that takes no arguments and does nothing.
 */
package com.qualeno.messenger.ui.home

private object UpdatesTabScreenNoOpAction : () -> Unit {
    override fun invoke() = Unit
}
