/*
 * A callback object that does nothing when it is invoked.
 */
package com.qualeno.messenger.ui.tvbox

private object TvMovieDetailNoOp : () -> Unit {
    override fun invoke() {}
}
