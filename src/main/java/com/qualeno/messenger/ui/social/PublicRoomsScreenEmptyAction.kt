/*
 * Being an object, every reference shares one instance of this do-nothing callback.
 */
package com.qualeno.messenger.ui.social

/** No-op callback. */
private object PublicRoomsScreenEmptyAction : () -> Unit {
    override fun invoke() {
    }
}
