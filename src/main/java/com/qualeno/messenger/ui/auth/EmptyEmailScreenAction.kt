/*
 * A private no-op callback whose invoke does nothing and returns Unit.
 */
package com.qualeno.messenger.ui.auth

private object EmptyEmailScreenAction : () -> Unit {
    override fun invoke() = Unit
}
