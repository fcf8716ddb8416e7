/*
 * Key function that uses each letter string itself as its own key.
 */
package com.qualeno.messenger.ui.market

private object MarketScreenLetterKey : Function1<String, String> {
    override fun invoke(letter: String): String {
        return letter
    }
}
