/*
 * Persists the app-wide default wallpaper and per-chat overrides in one private SharedPreferences
 * file, and copies custom photos into a "wallpapers" folder under the app's files directory.
 * Per-chat entries use keys prefixed "chat_" for the wallpaper id and "custom_" for the photo
 * path, while the default uses two fixed keys. Reads fall back from a chat's override to the
 * default. Photo paths are returned only while their file still exists. Setting a non-custom id or
 * clearing an override also deletes that chat's stored photo.
 */
package com.qualeno.messenger.data

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import java.io.File

class WallpaperStore(context: Context) {
    private val appContext = context.applicationContext
    private val prefs: SharedPreferences = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * A stored id that is neither a preset known to WallpaperCatalog nor "custom" reads back as
     * "default".
     */
    fun getDefaultId(): String =
        prefs.getString(KEY_DEFAULT, "default")
            ?.let { id ->
                if (WallpaperCatalog.isKnownPreset(id) || id == "custom") id
                else "default"
            }
            ?: "default"

    fun setDefaultId(v: String) {
        prefs.edit().putString(KEY_DEFAULT, v).apply()
    }

    fun getDefaultCustomPath(): String? =
        prefs.getString(KEY_DEFAULT_CUSTOM, null)?.takeIf { File(it).exists() }

    /**
     * Every call overwrites the same "_default.jpg". If the copy fails, it returns null and the
     * preferences are left unchanged.
     */
    fun setDefaultCustomPhoto(sourceFile: File): String? {
        val dir = File(appContext.filesDir, "wallpapers").apply { mkdirs() }
        val target = File(dir, "_default.jpg")
        return runCatching {
            sourceFile.copyTo(target, overwrite = true)
            prefs.edit()
                .putString(KEY_DEFAULT, "custom")
                .putString(KEY_DEFAULT_CUSTOM, target.absolutePath)
                .apply()
            target.absolutePath
        }.getOrNull()
    }

    /** Copies the picked image into the app's files and makes it the default custom wallpaper. */
    fun setDefaultCustom(context: Context, uri: Uri): String {
        // The picked content is staged in a cache file because setDefaultCustomPhoto copies from a
        // File, not a stream.
        val temp = File.createTempFile("wallpaper", ".jpg", context.cacheDir)
        try {
            // A null stream from the resolver raises IllegalStateException through error().
            context.contentResolver.openInputStream(uri)?.use { input ->
                temp.outputStream().use { input.copyTo(it) }
            } ?: error("Can't read the picked image")
            return setDefaultCustomPhoto(temp) ?: error("Couldn't store the wallpaper")
        } finally {
            // The staged copy is deleted whether storing succeeded or threw.
            temp.delete()
        }
    }

    /**
     * True whenever this chat has its own id, even if that id equals the default.
     */
    fun hasChatOverride(conversationUuid: String): Boolean =
        prefs.contains(chatKey(conversationUuid))

    /**
     * With no override, for example no "chat_abc" key, the chat follows the current default.
     */
    fun getForChat(conversationUuid: String): String =
        prefs.getString(chatKey(conversationUuid), null) ?: getDefaultId()

    fun setForChat(conversationUuid: String, wallpaperId: String) {
        prefs.edit().putString(chatKey(conversationUuid), wallpaperId).apply()
        // Switching away from "custom" drops the chat's photo file and its path key.
        if (wallpaperId != "custom") {
            clearCustomFile(conversationUuid)
        }
    }

    fun getCustomPath(conversationUuid: String): String? =
        prefs.getString(customKey(conversationUuid), null)?.takeIf { File(it).exists() }
            ?: if (getForChat(conversationUuid) == "custom") {
                getDefaultCustomPath()
            } else {
                null
            }

    /**
     * Writes "<uuid>.jpg" and marks the chat as "custom". It returns null if the copy fails.
     */
    fun setCustomPhoto(conversationUuid: String, sourceFile: File): String? {
        val dir = File(appContext.filesDir, "wallpapers").apply { mkdirs() }
        val target = File(dir, "$conversationUuid.jpg")
        return runCatching {
            sourceFile.copyTo(target, overwrite = true)
            prefs.edit()
                .putString(chatKey(conversationUuid), "custom")
                .putString(customKey(conversationUuid), target.absolutePath)
                .apply()
            target.absolutePath
        }.getOrNull()
    }

    fun clearChatOverride(conversationUuid: String) {
        prefs.edit().remove(chatKey(conversationUuid)).apply()
        clearCustomFile(conversationUuid)
    }

    /** Apply the default wallpaper to every chat by dropping all per-chat overrides and their files. */
    fun applyDefaultToAll(wallpaperId: String = getDefaultId()) {
        setDefaultId(wallpaperId)
        // "default_wallpaper_custom" doesn't start with "custom_", so the default photo path
        // survives this sweep.
        val keys = prefs.all.keys.filter { it.startsWith("chat_") || it.startsWith("custom_") }
        prefs.edit().apply {
            keys.forEach { remove(it) }
            apply()
        }
        // apply() updates the in-memory preferences at once, so this read already sees the
        // removals.
        val keepDefault = getDefaultCustomPath()
        runCatching {
            // Deletes every file in the folder except an existing default photo. With no default
            // photo, all files go.
            File(appContext.filesDir, "wallpapers").listFiles()?.forEach { file ->
                if (keepDefault == null || file.absolutePath != keepDefault) file.delete()
            }
        }
    }

    private fun clearCustomFile(conversationUuid: String) {
        prefs.getString(customKey(conversationUuid), null)?.let { path ->
            if (path.isNotBlank()) {
                runCatching { File(path).delete() }
            }
        }
        // The path key is removed even when the file was missing or could not be deleted.
        prefs.edit().remove(customKey(conversationUuid)).apply()
    }

    private fun chatKey(conversationUuid: String) = "chat_$conversationUuid"

    private fun customKey(conversationUuid: String) = "custom_$conversationUuid"

    companion object {
        private const val PREFS = "messenger_wallpapers"
        private const val KEY_DEFAULT = "default_wallpaper"
        private const val KEY_DEFAULT_CUSTOM = "default_wallpaper_custom"
    }
}
