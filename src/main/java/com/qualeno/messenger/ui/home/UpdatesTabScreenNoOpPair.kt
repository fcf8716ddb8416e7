/*
 * A private singleton callback that ignores both String arguments and does nothing.
 */
package com.qualeno.messenger.ui.home

private object UpdatesTabScreenNoOpPair : (String, String) -> Unit {
    override fun invoke(first: String, second: String) = Unit
}
