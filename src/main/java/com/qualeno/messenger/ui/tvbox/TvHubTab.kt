/*
 * Lists the hub's five tabs, each with its display title.
 */
package com.qualeno.messenger.ui.tvbox

internal enum class TvHubTab(val title: String) {
    Home("Home"),
    Live("Live"),
    Movies("Movies"),
    Cartoons("Cartoons"),
    ForYou("For You"),
}
