/*
 * Another shared callback whose invoke has an empty body.
 */
package com.qualeno.messenger.ui.stickers

internal object NoOpAction2 : () -> Unit {
    override fun invoke() {

    }
}
