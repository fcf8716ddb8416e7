/*
 * Turns every hyphen into a space, so a-b-c becomes a b c.
 */
package com.qualeno.messenger.ui.seller

internal object HyphenToSpace : (String) -> CharSequence {
    override fun invoke(it: String): CharSequence = it.replace('-', ' ')
}
