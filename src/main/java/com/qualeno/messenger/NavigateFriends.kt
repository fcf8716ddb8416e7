/*
 * Callback that navigates the given controller to the "friends" route.
 */
package com.qualeno.messenger

internal class NavigateFriends(
    private val nav: androidx.navigation.NavHostController,
) : Function0<Unit> {
    override fun invoke() { nav.navigate("friends") }
}
