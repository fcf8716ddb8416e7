/*
 * An identity function that returns the letter itself, used as a lazy-list item key.
 */
package com.qualeno.messenger.ui.market

internal object LetterIdentity : (String) -> Any {
    override fun invoke(it: String) = it
}
