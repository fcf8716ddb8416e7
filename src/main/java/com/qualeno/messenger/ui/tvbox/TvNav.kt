/*
 * Destinations for the TV box screens: main, one item's detail, or settings.
 */
package com.qualeno.messenger.ui.tvbox

internal sealed class TvNav {
    data object Main : TvNav()
    data class Detail(val id: String) : TvNav()
    data object Settings : TvNav()
}
