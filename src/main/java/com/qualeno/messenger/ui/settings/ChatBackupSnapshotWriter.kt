/*
 * Saves backup JSON to a fixed file under cacheDir/backups, creating the folder and overwriting
 * earlier contents.
 */
package com.qualeno.messenger.ui.settings

import android.content.Context
import java.io.File

suspend fun writeChatBackupSnapshot(context: Context, snapshotJson: String) {
    val dir = File(context.cacheDir, "backups").apply { mkdirs() }
    val file = File(dir, "sampleapp-chat-backup.json")
    file.writeText(snapshotJson)
}
