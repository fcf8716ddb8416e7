package com.qualeno.messenger.toolsmedia.partnerapps

import androidx.compose.ui.test.onAllNodesWithText
import com.qualeno.messenger.apps.PartnerPortals
import com.qualeno.messenger.stubs.addItem
import com.qualeno.messenger.stubs.becomeSeller
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Through the app's start: the Experts tile opens the experts portal (its WebView on the
 * portal's URL); "Browse QualeNo Experts" lists the freelancers of Alice's market (companies and
 * other markets left out); a tap opens the expert's profile in the services hub.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class ExpertsJobTest : PartnerAppsTestBase() {
    private fun provider(name: String, type: String, country: String, city: String, service: String) = synchronized(server.state) {
        val st = server.state
        st.becomeSeller(user(name), name).also { b ->
            b.fields += mapOf("profile_type" to type, "country_code" to country, "city" to city)
            st.addItem(b, mapOf("title" to service, "price" to 40.0, "type" to "service", "service_slug" to "beauty"))
        }
    }

    @Test
    fun listsTheFreelancersOfTheStoredMarketAndOpensOneInTheServicesHub() {
        provider("Nadia Brows", "freelancer", "AE", "Dubai", "Brow shaping")
        provider("Omar Nails", "freelancer", "AE", "Dubai", "Gel nails")
        provider("Sara Salon Co", "company", "AE", "Dubai", "Hair colour")
        provider("Lina Lashes", "freelancer", "OM", "Muscat", "Lash lift")
        app.container.tokenStore.countryCode = "AE"
        app.container.tokenStore.city = "Dubai"
        fromApps("apps.experts") {
            openTile("Experts", "Browse QualeNo Experts")
            compose.waitUntil(10_000) { portalUrl() == PartnerPortals.experts.url }
            tap("Browse QualeNo Experts")
            waitFor("Nadia Brows")
            waitFor("Omar Nails")
            assertTrue(listOf("Sara Salon Co", "Lina Lashes").all { compose.onAllNodesWithText(it).fetchSemanticsNodes().isEmpty() })
            tap("Nadia Brows")
            waitFor("Brow shaping")
        }
    }
}
