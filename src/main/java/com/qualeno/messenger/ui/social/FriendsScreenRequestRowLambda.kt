/*
 * A no-op handler for a request row that ignores both the id and the ProfileSheetSeed.
 */
package com.qualeno.messenger.ui.social

internal object FriendsScreenRequestRowLambda : (Long, ProfileSheetSeed) -> Unit {
    override fun invoke(id: Long, seed: ProfileSheetSeed) = Unit
}
