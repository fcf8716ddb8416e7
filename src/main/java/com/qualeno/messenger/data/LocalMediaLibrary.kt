/*
 * Lists media kept on the device, drawn from the received and sent chat caches in private files
 * storage and from the Photos, Videos and Documents folders in external files storage. scan runs
 * collectDir over each folder, which turns each nonempty visible file into a LocalMediaItem with a
 * source label and a bucket, and then sorts the whole list newest first. filter narrows that list
 * by bucket, and open picks a MIME pattern from an item's bucket.
 */
package com.qualeno.messenger.data

import android.content.Context
import java.io.File
import java.util.Locale

object LocalMediaLibrary {

    fun scan(context: Context): List<LocalMediaItem> {
        val app = context.applicationContext
        val results = mutableListOf<LocalMediaItem>()

        val chatCacheRoot = File(app.filesDir, "messenger_cache")
        // Chat cache folders pass no forced bucket, so guessBucket classes each of their files by
        // its extension.
        collectDir(File(chatCacheRoot, "received_media"), "Chat cache · received", results)
        collectDir(File(chatCacheRoot, "sent_media"), "Chat cache · sent", results)

        val privateRoot = File(app.getExternalFilesDir(null), "Media")
        // Private folders force their bucket, so a .png placed under Documents is still listed as
        // a document.
        collectDir(File(privateRoot, "Photos"), "Private Photos", results, LocalMediaBucket.Photos)
        collectDir(File(privateRoot, "Videos"), "Private Videos", results, LocalMediaBucket.Videos)
        collectDir(File(privateRoot, "Documents"), "Private Documents", results, LocalMediaBucket.Documents)

        return results.sortedByDescending { it.modifiedAtMs }
    }

    fun filter(items: List<LocalMediaItem>, bucket: LocalMediaBucket?): List<LocalMediaItem> {
        // A null bucket means no filtering, and the same list comes back.
        if (bucket == null) return items
        return items.filter { it.bucket == bucket }
    }

    fun open(context: Context, item: LocalMediaItem): MediaSaveResult {
        val mime = when (item.bucket) {
            LocalMediaBucket.Photos -> "image/*"
            LocalMediaBucket.Videos -> "video/*"
            LocalMediaBucket.Audio -> "audio/*"
            LocalMediaBucket.Documents -> "application/octet-stream"
        }
        return MediaGallerySaver.openFile(context, item.file, mime)
    }

    fun formatBytes(bytes: Long): String = MediaStorageManager.formatBytes(bytes)

    private fun collectDir(
        dir: File,
        sourceLabel: String,
        out: MutableList<LocalMediaItem>,
        forceBucket: LocalMediaBucket? = null,
    ) {
        if (!dir.isDirectory) return
        val files = dir.listFiles() ?: return
        for (file in files) {
            // Only the folder's own entries are read. Subfolders fail isFile and are skipped, as
            // are empty files and hidden names that start with a dot.
            if (!file.isFile || file.length() <= 0L) continue
            if (file.name.startsWith(".")) continue
            val bucket = forceBucket ?: guessBucket(file.name)
            out += LocalMediaItem(
                file = file,
                bucket = bucket,
                displayName = file.name,
                bytes = file.length(),
                modifiedAtMs = file.lastModified(),
                sourceLabel = sourceLabel,
            )
        }
    }

    private fun guessBucket(name: String): LocalMediaBucket {
        // Locale.US keeps lowercasing the same in every device locale, so "Clip.MOV" becomes
        // "clip.mov" and lands in Videos. Any extension not listed falls to Documents.
        val lower = name.lowercase(Locale.US)
        return when {
            lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png") ||
                lower.endsWith(".webp") || lower.endsWith(".gif") || lower.endsWith(".heic") ->
                LocalMediaBucket.Photos
            lower.endsWith(".mp4") || lower.endsWith(".mkv") || lower.endsWith(".webm") ||
                lower.endsWith(".3gp") || lower.endsWith(".mov") ->
                LocalMediaBucket.Videos
            lower.endsWith(".m4a") || lower.endsWith(".aac") || lower.endsWith(".mp3") ||
                lower.endsWith(".ogg") || lower.endsWith(".opus") || lower.endsWith(".wav") ->
                LocalMediaBucket.Audio
            else -> LocalMediaBucket.Documents
        }
    }
}
