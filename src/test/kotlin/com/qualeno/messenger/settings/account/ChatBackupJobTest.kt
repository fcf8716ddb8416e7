package com.qualeno.messenger.settings.account

import com.qualeno.messenger.stubs.backupPlans
import com.qualeno.messenger.stubs.hiddenFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Through the app's start: Me tab → Settings → Chats → Chat backup. Restore with no snapshot
 * yet is refused on the screen; "Back up now" stores a snapshot of Alice's two chats on the stand-in;
 * after Alice lost them (removed from the group, the direct chat's messages deleted for her), Restore
 * puts her back into the group and brings the messages back, checksum verified. The schedule choice
 * is saved on the server and makes a backup due.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h891dp-xxhdpi")
class ChatBackupJobTest : AccountSettingsTestBase() {
    private fun openBackup() {
        openRow("Chats", "Chat backup")
        openRow("Chat backup", "Back up now")
    }

    @Test
    fun backsUpTwoChatsThenRestoresWhatAliceLost() {
        val bob = user("Bob")
        val carol = user("Carol")
        val direct = chatWith(bob, texts = listOf("Hi Alice", "Lunch at noon?"))
        val group = chatWith(bob, carol, texts = listOf("Team meeting moved"), type = "group")
        fromSettingsHub {
            openBackup()
            waitFor("0 cloud snapshots", substring = true)
            // The first status load lands before the backup (its late answer would put the count back to 0).
            waitGone("Busy · loading backup status…")
            tap("Restore")
            waitFor("Dismiss")
            synchronized(server.state) { assertTrue(server.state.backupPlans().backups.isEmpty()) }

            tap("Back up now")
            waitServer { server.state.backupPlans().backups.size == 1 }
            waitFor("1 cloud snapshot", substring = true)
            val backup = synchronized(server.state) { server.state.backupPlans().backups.single() }
            assertEquals(setOf(direct.uuid, group.uuid), backup.snapshot.conversations.map { it.uuid }.toSet())
            assertEquals(3, backup.snapshot.conversations.sumOf { it.messages.size })

            val directMessages = synchronized(server.state) {
                group.memberIds.remove(alice.id)
                server.state.messages.filter { it.conversationUuid == direct.uuid }.onEach { server.state.hiddenFor(it) += alice.id }
            }
            tap("Restore")
            waitFor("Confirm restore")
            tapInDialog("Restore")
            waitServer { alice.id in group.memberIds && directMessages.none { alice.id in server.state.hiddenFor(it) } }
            waitGone("Confirm restore")
            waitFor("Checksum OK", substring = true)
        }
    }

    @Test
    fun aDailyScheduleIsSavedOnTheServerAndMakesABackupDue() {
        fromSettingsHub {
            openBackup()
            waitFor("0 cloud snapshots", substring = true)
            waitGone("Busy · loading backup status…")
            tap("Daily")
            waitServer { server.state.backupPlans().prefs(alice.id).frequency == "daily" }
            waitFor("Saved · Daily · videos off")
            waitFor("Scheduled backup is due — tap Back up now")
            assertEquals("daily", app.container.settingsPrefs.backupFrequency)
        }
    }
}
