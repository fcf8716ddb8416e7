/*
 * Callback that navigates the given controller to the "gemini-plans" route.
 */
package com.qualeno.messenger

internal class NavigateGeminiPlans(
    private val nav: androidx.navigation.NavHostController,
) : Function0<Unit> {
    override fun invoke() { nav.navigate("gemini-plans") }
}
