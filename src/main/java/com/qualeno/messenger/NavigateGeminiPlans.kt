package com.qualeno.messenger

/**
 * Plain push; repeated calls stack duplicate "gemini-plans" entries.
 */
private class NavigateGeminiPlans(
    private val nav: androidx.navigation.NavHostController,
) : Function0<Unit> {
    override fun invoke() { nav.navigate("gemini-plans") }
}
