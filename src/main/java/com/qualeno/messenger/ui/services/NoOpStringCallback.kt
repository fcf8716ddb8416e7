/*
 * Callback taking a nullable String that ignores it and does nothing.
 */
package com.qualeno.messenger.ui.services

private object NoOpStringCallback : (String?) -> Unit {
    override fun invoke(value: String?) {
    }
}
