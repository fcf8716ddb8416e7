/*
 * Measures and frees the app's local media storage. scan walks a fixed set of root directories and
 * adds each file's size to exactly one bucket, choosing by relative path first and by file name or
 * extension second. The clear and prune methods delete files from those same roots using the same
 * classifiers, and the per-type bucket clearing and age pruning skip outbox paths. All traversal
 * goes through walkFiles, and byte totals come from file lengths read before each successful
 * delete. No state is kept between calls.
 */
package com.qualeno.messenger.data

import android.content.Context
import coil.Coil
import java.io.File
import java.util.Locale
import kotlin.collections.ArrayDeque

/**
 * Сканирует и чистит каталоги с медиа мессенджера (кэш, внешнее хранилище приложения).
 */
object MediaStorageManager {

    /**
     * Divides by 1024 at each step and stops at the first unit below 1024, using the US locale so
     * the decimal separator is always a dot. For example, 1536 gives "1.5 KB" and 1073741824 gives
     * "1.00 GB". Negative input takes the first branch and prints as raw bytes.
     */
    fun formatBytes(bytes: Long): String {
        if (bytes < 1024) return "$bytes B"
        val kb = bytes / 1024.0
        if (kb < 1024) return String.format(Locale.US, "%.1f KB", kb)
        val mb = kb / 1024.0
        if (mb < 1024) return String.format(Locale.US, "%.1f MB", mb)
        val gb = mb / 1024.0
        return String.format(Locale.US, "%.2f GB", gb)
    }

    /**
     * listOfNotNull drops a null external cache dir when external storage is unavailable. The
     * final exists filter also drops the external Media dir when it is absent.
     */
    fun scanRoots(context: Context): List<File> {
        val roots = mutableListOf<File>()
        roots.addAll(listOfNotNull(context.cacheDir, context.externalCacheDir))
        context.getExternalFilesDir(null)?.let { ext ->
            File(ext, "Media").let { roots.add(it) }
        }
        File(context.filesDir, "Media").let { if (it.exists()) roots.add(it) }
        File(context.filesDir, "messenger_cache").let { if (it.exists()) roots.add(it) }
        return roots.filter { it.exists() }
    }

    /**
     * Each file counts once, in the first matching when branch, so path rules win over extensions.
     * For example, messenger_cache/received_media/a.jpg counts as chat media, not photos.
     */
    fun scan(context: Context): MediaStorageStats {
        var photos = 0L
        var videos = 0L
        var audio = 0L
        var documents = 0L
        var exports = 0L
        var other = 0L
        var chatMedia = 0L
        var outbox = 0L
        val roots = scanRoots(context)
        for (root in roots) {
            // The outbox and chat-media buckets apply only under the messenger_cache root, which
            // is recognised by its name or by its normalised path.
            val relativeRoot = root.name == "messenger_cache" ||
                root.absolutePath.replace('\\', '/').endsWith("/messenger_cache")
            walkFiles(root) { f ->
                val rel = f.relativeToOrNull(root)?.path?.replace('\\', '/') ?: f.name
                when {
                    relativeRoot && isOutboxPath(rel) -> outbox += f.length()
                    relativeRoot && (
                        rel.startsWith("received_media/") ||
                            rel.startsWith("sent_media/") ||
                            rel.startsWith("rooms/")
                    ) -> chatMedia += f.length()
                    // This rule applies under every root, for example cacheDir/exports.
                    rel.startsWith("exports/") || rel.startsWith("backups/") -> exports += f.length()
                    isPhoto(f) -> photos += f.length()
                    isVideo(f) -> videos += f.length()
                    isAudio(f) -> audio += f.length()
                    isDocument(f) -> documents += f.length()
                    else -> other += f.length()
                }
            }
        }
        // Any exception while reading Coil's disk cache size becomes 0.
        val coilSize = runCatching {
            Coil.imageLoader(context).diskCache?.size ?: 0L
        }.getOrDefault(0L)
        // Coil disk cache files are also often under cacheDir/image_cache — already in `other` above.
        val coilOnDisk = listOfNotNull(context.cacheDir, context.externalCacheDir)
            .flatMap { listOf(File(it, "image_cache"), File(it, "coil_image_cache")) }
            .filter { it.exists() }
            .sumOf { dir -> var s = 0L; walkFiles(dir) { s += it.length() }; s }
        // The image cache dirs lie under cacheDir, so their files were already counted by the walk
        // above. Their total is taken off other only when other can absorb it, which keeps other
        // from going negative.
        if (coilOnDisk > 0 && other >= coilOnDisk) {
            other -= coilOnDisk
        }
        return MediaStorageStats(
            photosBytes = photos,
            videosBytes = videos,
            audioBytes = audio,
            documentsBytes = documents,
            exportsBytes = exports,
            imageCacheBytes = maxOf(coilSize, coilOnDisk),
            otherBytes = other.coerceAtLeast(0L),
            chatMediaBytes = chatMedia,
            outboxBytes = outbox,
        )
    }

    /**
     * Image cache and exports delete fixed directories. Every other bucket walks all scan roots
     * and deletes the files that pass the bucket's classifier, skipping exports, backups and
     * outbox paths.
     */
    fun clearBucket(context: Context, bucket: MediaStorageBucket): Long {
        var freed = 0L
        when (bucket) {
            MediaStorageBucket.ImageCache -> {
                runCatching {
                    // Both Coil clears sit inside runCatching, so a Coil failure does not stop the
                    // directory deletion below. Bytes that Coil frees itself are not added to
                    // freed.
                    Coil.imageLoader(context).memoryCache?.clear()
                    Coil.imageLoader(context).diskCache?.clear()
                }
                listOfNotNull(context.cacheDir, context.externalCacheDir).forEach { base ->
                    listOf("image_cache", "coil_image_cache").forEach { name ->
                        freed += deleteTree(File(base, name))
                    }
                }
            }
            MediaStorageBucket.Exports -> {
                // Only exports and backups folders directly under the two cache dirs are removed
                // here.
                listOfNotNull(context.cacheDir, context.externalCacheDir).forEach { base ->
                    freed += deleteTree(File(base, "exports"))
                    freed += deleteTree(File(base, "backups"))
                }
            }
            else -> {
                for (root in scanRoots(context)) {
                    walkFiles(root) { f ->
                        val rel = f.relativeToOrNull(root)?.path?.replace('\\', '/') ?: f.name
                        // return@walkFiles skips only this file, and the walk continues.
                        if (rel.startsWith("exports/") || rel.startsWith("backups/")) return@walkFiles
                        if (isOutboxPath(rel)) return@walkFiles
                        val match = when (bucket) {
                            // Photos, Videos, Audio and Documents match by type alone. They
                            // therefore also delete matching files under received_media,
                            // sent_media and rooms.
                            MediaStorageBucket.Photos -> isPhoto(f)
                            MediaStorageBucket.Videos -> isVideo(f)
                            MediaStorageBucket.Audio -> isAudio(f)
                            MediaStorageBucket.Documents -> isDocument(f)
                            // Other excludes the image cache and chat-media prefixes, so it leaves
                            // files that scan reports in those buckets. The image_cache checks
                            // have no trailing slash and also match any path that merely starts
                            // with those letters.
                            MediaStorageBucket.Other -> !isPhoto(f) && !isVideo(f) && !isAudio(f) && !isDocument(f) &&
                            !rel.startsWith("image_cache") && !rel.startsWith("coil_image_cache") &&
                            !rel.startsWith("received_media/") && !rel.startsWith("sent_media/") &&
                            !rel.startsWith("rooms/")
                            else -> false
                        }
                        if (match) {
                            val len = f.length()
                            // The length is read before delete because a deleted file reports a
                            // length of 0.
                            if (f.delete()) freed += len
                        }
                    }
                }
            }
        }
        return freed
    }

    fun clearAllCache(context: Context): Long {
        var freed = 0L
        // Sums clearBucket over every MediaStorageBucket entry in declaration order.
        MediaStorageBucket.entries.forEach { freed += clearBucket(context, it) }
        return freed
    }

    /** Лёгкая очистка без полного удаления очереди офлайн: кэш картинок + временные вложения. */
    fun clearLightweightCache(context: Context): Long {
        // The name rules below apply to every file at any depth under both cache dirs, with no
        // outbox check. Any file whose name starts with one of these prefixes is deleted.
        var freed = 0L
        freed += clearBucket(context, MediaStorageBucket.ImageCache)
        for (base in listOfNotNull(context.cacheDir, context.externalCacheDir)) {
            walkFiles(base) { f ->
                val n = f.name.lowercase(Locale.US)
                val temp = n.startsWith("img_up_") ||
                    n.startsWith("vid_") ||
                    n.startsWith("doc_") ||
                    n.startsWith("camera_") ||
                    n.startsWith("voice_") ||
                    n.endsWith(".tmp")
                if (temp && f.isFile) {
                    val len = f.length()
                    if (f.delete()) freed += len
                }
            }
        }
        return freed
    }

    /** Удаляет медиа-файлы старше [maxAgeMs]. Выход/очередь outbox не трогает. */
    fun pruneOlderThan(context: Context, maxAgeMs: Long): Long {
        // A non-positive age prunes nothing.
        if (maxAgeMs <= 0L) return 0L
        // The age is floored at one minute. For example, maxAgeMs 1000 still keeps files modified
        // within the last 60 seconds.
        val cutoff = System.currentTimeMillis() - maxAgeMs.coerceAtLeast(60_000L)
        var freed = 0L
        val roots = mutableListOf<File>()
        // Unlike scanRoots, only the listed subfolders are roots here, so rooms and other
        // messenger_cache content are never pruned.
        File(context.filesDir, "messenger_cache/received_media").takeIf { it.exists() }?.let { roots.add(it) }
        File(context.filesDir, "messenger_cache/sent_media").takeIf { it.exists() }?.let { roots.add(it) }
        context.getExternalFilesDir(null)?.let { ext ->
            File(ext, "Media").takeIf { it.exists() }?.let { roots.add(it) }
        }
        File(context.filesDir, "Media").takeIf { it.exists() }?.let { roots.add(it) }
        listOfNotNull(context.cacheDir, context.externalCacheDir).forEach { base ->
            File(base, "image_cache").takeIf { it.exists() }?.let { roots.add(it) }
            File(base, "coil_image_cache").takeIf { it.exists() }?.let { roots.add(it) }
            File(base, "open_docs").takeIf { it.exists() }?.let { roots.add(it) }
        }
        for (root in roots) {
            walkFiles(root) { f ->
                val rel = f.relativeToOrNull(root)?.path?.replace('\\', '/') ?: f.name
                // Paths are relative to these subfolder roots, so only outbox entries below them
                // match.
                if (isOutboxPath(rel)) return@walkFiles
                // A lastModified of 0 means the time is unknown, and such files are kept.
                if (f.lastModified() > 0L && f.lastModified() < cutoff) {
                    val len = f.length()
                    if (f.delete()) freed += len
                }
            }
        }
        return freed
    }

    /** Применяет [SettingsPrefs.mediaRetentionDays]. */
    fun applyRetentionPolicy(context: Context, prefs: SettingsPrefs): Long {
        val days = prefs.mediaRetentionDays
        if (days <= 0) return 0L
        // For example, 7 days gives 7 × 86,400,000 = 604,800,000 ms.
        return pruneOlderThan(context, days * MS_PER_DAY)
    }

    /**
     * Deletes every file under the scan roots whose lowercased absolute path contains the trimmed,
     * lowercased conversation id, whether in the file name or in any parent folder. A blank id
     * skips that step. It then removes Coil disk entries keyed by each URL, made absolute when
     * MediaUrlHelper returns non-null, and clears the whole memory cache. Bytes removed from Coil
     * are not counted.
     */
    fun clearConversationLocalMedia(
        context: Context,
        conversationUuid: String,
        mediaUrls: Collection<String> = emptyList(),
    ): Long {
        var freed = 0L
        val key = conversationUuid.trim().lowercase(Locale.US)
        if (key.isNotEmpty()) {
            for (root in scanRoots(context)) {
                walkFiles(root) { f ->
                    val path = f.absolutePath.lowercase(Locale.US)
                    if (path.contains(key)) {
                        val len = f.length()
                        if (f.delete()) freed += len
                    }
                }
            }
        }
        val disk = runCatching { Coil.imageLoader(context).diskCache }.getOrNull()
        if (disk != null) {
            for (url in mediaUrls) {
                val abs = MediaUrlHelper.absolute(url) ?: url
                if (abs.isNotBlank()) {
                    runCatching { disk.remove(abs) }
                }
            }
        }
        runCatching { Coil.imageLoader(context).memoryCache?.clear() }
        return freed
    }

    /**
     * Matches outbox.json at the top level or in any subfolder, and anything under a top-level
     * outbox_media folder. For example, "a/outbox.json" matches but "a/outbox_media/x" does not.
     */
    private fun isOutboxPath(rel: String): Boolean {
        val r = rel.lowercase(Locale.US)
        return r == "outbox.json" ||
            r.startsWith("outbox_media/") ||
            r.endsWith("/outbox.json")
    }

    /**
     * One day in milliseconds, 24 × 60 × 60 × 1000.
     */
    private const val MS_PER_DAY = 86_400_000L

    /**
     * A FIFO deque replaces recursion, so directories are visited breadth-first and deep trees
     * cannot overflow the call stack. Directories whose listFiles returns null are skipped, and
     * entries that are neither files nor directories are ignored.
     */
    private fun walkFiles(dir: File, onFile: (File) -> Unit) {
        if (!dir.exists()) return
        val stack = ArrayDeque<File>()
        stack.add(dir)
        while (stack.isNotEmpty()) {
            val current = stack.removeFirst()
            current.listFiles()?.forEach { child ->
                if (child.isDirectory) stack.add(child) else if (child.isFile) onFile(child)
            }
        }
    }

    /**
     * Counts the bytes of each file it deletes, then deleteRecursively removes the emptied folders
     * and any leftovers, whose size is not counted.
     */
    private fun deleteTree(dir: File): Long {
        if (!dir.exists()) return 0
        var freed = 0L
        walkFiles(dir) { f ->
            val len = f.length()
            if (f.delete()) freed += len
        }
        dir.deleteRecursively()
        return freed
    }

    private fun File.ext(): String = extension.lowercase(Locale.US)

    /**
     * An img_up_ prefix makes any extension a photo. scan tests isPhoto before the other types, so
     * a file matching several types lands in photos.
     */
    private fun isPhoto(file: File): Boolean {
        val name = file.name.lowercase(Locale.US)
        if (name.startsWith("img_up_") || (name.startsWith("camera_") && name.endsWith(".jpg")))
            return true
        return file.ext() in setOf("jpg", "jpeg", "png", "webp", "gif", "heic", "bmp")
    }

    private fun isVideo(file: File): Boolean {
        val name = file.name.lowercase(Locale.US)
        // A video_note_ prefix counts as video whatever the extension.
        if (name.startsWith("video_note_")) return true
        return file.ext() in setOf("mp4", "mov", "webm", "3gp", "mkv", "avi")
    }

    private fun isAudio(file: File): Boolean {
        val name = file.name.lowercase(Locale.US)
        // A voice_ prefix counts as audio whatever the extension.
        if (name.startsWith("voice_")) return true
        return file.ext() in setOf("m4a", "aac", "mp3", "ogg", "wav", "opus", "amr")
    }

    /**
     * Archives such as zip and rar count as documents.
     */
    private fun isDocument(file: File): Boolean =
        file.ext() in setOf(
            "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt", "zip", "rar", "csv",
        )
}
