package com.qualeno.messenger.toolsmedia.partnerapps

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Through the app's start: the apps dashboard's Clone Master tile opens the web dashboard
 * launcher, whose Inbox row hands the web app's inbox (beside the API's host) to the browser.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class CloneMasterJobTest : PartnerAppsTestBase() {
    @Test
    fun inboxOpensTheWebDashboard() = fromApps {
        openTile("Clone Master", "Open Inbox (campaigns & bulk)")
        tap("Open Inbox (campaigns & bulk)")
        scenario.onActivity {
            val url = shadowOf(it).nextStartedActivity?.data?.toString().orEmpty()
            assertTrue(url, url.endsWith("/dashboard/inbox"))
        }
    }
}
