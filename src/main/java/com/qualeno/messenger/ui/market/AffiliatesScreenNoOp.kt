/*
 * A zero-argument callback with an empty body.
 */
package com.qualeno.messenger.ui.market

private class AffiliatesScreenNoOp : () -> Unit {
    override fun invoke() {}
}
