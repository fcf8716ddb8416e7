/*
 * Keeps a local vault of user files. addFile encrypts each payload with AES-GCM under one random
 * 256-bit key and writes it to a file named by a random UUID. The item list, the PIN and pattern
 * hashes, that file key and the view settings all live in a single SharedPreferences store, opened
 * lazily on first use. Reads go through readDecrypted, which decrypts blobs carrying the header
 * and re-encrypts in place any file found without it. Thumbnails and share copies are written as
 * plaintext into a separate cache directory that wipePreviewCache and wipe clear.
 */
package com.qualeno.messenger.data

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import android.util.Log
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import java.io.ByteArrayOutputStream
import java.io.File
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.json.JSONArray
import org.json.JSONObject

/**
 * Local-only vault: files under [filesDir] are AES-GCM encrypted at rest.
 */
class LockFolderStore(context: Context) {
    private val appContext = context.applicationContext
    /**
     * Holds one encrypted blob per item, named by the item id; the directory is created when the
     * store is constructed.
     */
    private val filesDir = File(appContext.filesDir, "lock_folder").apply { mkdirs() }
    /**
     * Holds decrypted derivatives (thumbnails, share copies) apart from the vault blobs, so
     * clearing it never touches the blobs.
     */
    private val cacheDir = File(appContext.cacheDir, "lock_folder_preview").apply { mkdirs() }
    /**
     * Lazy, so key-store work runs on first access rather than in the constructor.
     */
    private val prefs: SharedPreferences by lazy { createSecurePrefs() }
    private val random = SecureRandom()

    /**
     * A stored but blank hash counts as no PIN.
     */
    fun hasPin(): Boolean = !prefs.getString(KEY_PIN, null).isNullOrBlank()

    /**
     * Overwrites any existing PIN without checking it, and makes sure the file key exists first;
     * only the hex SHA-256 of the digits is stored.
     */
    fun setPin(pin: String) {
        requireValidPin(pin)
        ensureFileKey()
        prefs.edit().putString(KEY_PIN, sha256(pin)).apply()
    }

    /**
     * Returns false when no PIN is set; input is not format-checked, so a malformed PIN simply
     * fails to match.
     */
    fun verifyPin(pin: String): Boolean {
        val stored = prefs.getString(KEY_PIN, null) ?: return false
        return stored == sha256(pin)
    }

    /**
     * Also throws when no PIN is set, because verifyPin then returns false; the file key is
     * untouched, so existing blobs still decrypt.
     */
    fun changePin(oldPin: String, newPin: String) {
        if (!verifyPin(oldPin)) throw IllegalArgumentException("Current PIN is wrong.")
        requireValidPin(newPin)
        prefs.edit().putString(KEY_PIN, sha256(newPin)).apply()
    }

    fun hasPattern(): Boolean = !prefs.getString(KEY_PATTERN, null).isNullOrBlank()

    fun setPattern(cells: List<Int>) {
        requireValidPattern(cells)
        // The hash covers cells in order, e.g. [0,4,8,5] hashes "0-4-8-5", so the same dots in a
        // different order do not match.
        prefs.edit().putString(KEY_PATTERN, sha256(patternKey(cells))).apply()
    }

    fun verifyPattern(cells: List<Int>): Boolean {
        val stored = prefs.getString(KEY_PATTERN, null) ?: return false
        // Inputs shorter than four cells are rejected without hashing, e.g. [0,4,8] returns false.
        if (cells.size < 4) return false
        return stored == sha256(patternKey(cells))
    }

    fun clearPattern() {
        prefs.edit().remove(KEY_PATTERN).apply()
    }

    /**
     * Clamped on read as well as write, so a stored value outside 0..3600 never reaches callers.
     */
    fun getAutoLockSeconds(): Int = prefs.getInt(KEY_AUTO_LOCK, DEFAULT_AUTO_LOCK).coerceIn(0, 3600)

    fun setAutoLockSeconds(seconds: Int) {
        prefs.edit().putInt(KEY_AUTO_LOCK, seconds.coerceIn(0, 3600)).apply()
    }

    fun getBiometricUnlockEnabled(): Boolean = prefs.getBoolean(KEY_BIOMETRIC, false)

    fun setBiometricUnlockEnabled(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_BIOMETRIC, enabled).apply()
    }

    fun getGridViewPreferred(): Boolean = prefs.getBoolean(KEY_GRID_VIEW, true)

    fun setGridViewPreferred(grid: Boolean) {
        prefs.edit().putBoolean(KEY_GRID_VIEW, grid).apply()
    }

    /**
     * Stored as given; listFiltered treats any value other than image, video or file as all.
     */
    fun getFilterKind(): String = prefs.getString(KEY_FILTER, "all") ?: "all"

    fun setFilterKind(kind: String) {
        prefs.edit().putString(KEY_FILTER, kind).apply()
    }

    /**
     * Removes secrets, the item list and the file key; the auto-lock, grid and filter settings
     * remain.
     */
    fun wipe() {
        prefs.edit()
            .remove(KEY_PIN)
            .remove(KEY_PATTERN)
            .remove(KEY_META)
            .remove(KEY_FILE_KEY)
            .remove(KEY_BIOMETRIC)
            .apply()
        // Only top-level files are deleted; failures are ignored.
        filesDir.listFiles()?.forEach { runCatching { it.delete() } }
        cacheDir.listFiles()?.forEach { runCatching { it.delete() } }
    }

    /**
     * Rebuilds items from the JSON array; entries written without "encrypted" read as false.
     */
    fun listFiles(): List<LockFolderItem> {
        val raw = prefs.getString(KEY_META, "[]") ?: "[]"
        // Any parse error, including a missing id or name in one entry, yields an empty list
        // rather than a partial one.
        return runCatching {
            val arr = JSONArray(raw)
            buildList {
                for (i in 0 until arr.length()) {
                    val o = arr.getJSONObject(i)
                    add(
                        LockFolderItem(
                            id = o.getString("id"),
                            name = o.getString("name"),
                            mime = o.optString("mime", "application/octet-stream"),
                            size = o.optLong("size", 0L),
                            kind = o.optString("kind", "file"),
                            encrypted = o.optBoolean("encrypted", false),
                        ),
                    )
                }
            }
        }.getOrDefault(emptyList())
    }

    fun listFiltered(kind: String): List<LockFolderItem> {
        val all = listFiles()
        return when (kind) {
            "image", "video", "file" -> all.filter { it.kind == kind }
            else -> all
        }
    }

    /**
     * Builds the path only; existence is not checked.
     */
    fun fileFor(id: String): File = File(filesDir, id)

    fun addFile(name: String, mime: String, bytes: ByteArray): LockFolderItem {
        // Size is checked before the key or any file is created.
        if (bytes.size > MAX_BYTES) throw IllegalArgumentException("Max 12 MB per file.")
        ensureFileKey()
        val id = UUID.randomUUID().toString()
        // The blob is written before the metadata, so if encryption or the write throws, the list
        // is left unchanged.
        writeEncrypted(id, bytes)
        val kind = when {
            mime.startsWith("image/") -> "image"
            mime.startsWith("video/") -> "video"
            else -> "file"
        }
        // The name is truncated to 200 chars but not trimmed; size is the plaintext length.
        val item = LockFolderItem(id, name.take(200), mime, bytes.size.toLong(), kind, encrypted = true)
        // Prepending keeps the newest item first.
        val list = listOf(item) + listFiles()
        saveMeta(list)
        return item
    }

    fun renameFile(id: String, newName: String) {
        val name = newName.trim().take(200)
        if (name.isBlank()) throw IllegalArgumentException("Name required.")
        // An unknown id leaves the entries unchanged, though the list is still rewritten.
        val updated = listFiles().map { if (it.id == id) it.copy(name = name) else it }
        saveMeta(updated)
    }

    fun deleteFile(id: String) {
        // Delete failures are swallowed, and the metadata entry is removed either way.
        runCatching { fileFor(id).delete() }
        runCatching { previewCacheFile(id).delete() }
        runCatching { thumbCacheFile(id).delete() }
        saveMeta(listFiles().filter { it.id != id })
    }

    fun deleteFiles(ids: Collection<String>) {
        if (ids.isEmpty()) return
        // Duplicates collapse, and the metadata is written once for the whole batch.
        val idSet = ids.toSet()
        idSet.forEach { id ->
            runCatching { fileFor(id).delete() }
            runCatching { previewCacheFile(id).delete() }
            runCatching { thumbCacheFile(id).delete() }
        }
        saveMeta(listFiles().filter { it.id !in idSet })
    }

    /** Returns a small JPEG file under cacheDir for image thumbnails. */
    fun thumbnailFile(id: String, mime: String, maxPx: Int = 256): File? {
        // Non-image MIME types return null without decrypting anything.
        if (!mime.startsWith("image/")) return null
        val cached = thumbCacheFile(id)
        // Any non-empty cached thumbnail is reused whatever maxPx is asked for; an empty file
        // counts as a miss.
        if (cached.exists() && cached.length() > 0L) return cached
        return try {
            val plain = readDecrypted(id)
            // A bounds-only decode reads the dimensions without allocating pixels.
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeByteArray(plain, 0, plain.size, bounds)
            // E.g. 4000x3000 with maxPx 256: the size doubles to 16, since 4000/16 = 250 ≤ 256.
            val sample = sampleSizeFor(bounds.outWidth, bounds.outHeight, maxPx)
            val decode = BitmapFactory.Options().apply { inSampleSize = sample }
            // Bytes that BitmapFactory cannot decode give null.
            val bmp = BitmapFactory.decodeByteArray(plain, 0, plain.size, decode) ?: return null
            ByteArrayOutputStream().also { out ->
                bmp.compress(Bitmap.CompressFormat.JPEG, 72, out)
                // The bitmap is recycled once compressed at JPEG quality 72; only the JPEG bytes
                // are kept.
                bmp.recycle()
            }.toByteArray().also { jpeg -> cached.writeBytes(jpeg) }
            cached
        } catch (_: Throwable) {
            null
        }
    }

    fun loadThumbnailBitmap(id: String, mime: String, maxPx: Int = 256): Bitmap? {
        val f = thumbnailFile(id, mime, maxPx) ?: return null
        // Returns null when no thumbnail can be produced or the cached JPEG fails to decode.
        return runCatching { BitmapFactory.decodeFile(f.absolutePath) }.getOrNull()
    }

    fun readDecrypted(id: String): ByteArray {
        val f = fileFor(id)
        if (!f.exists()) throw IllegalStateException("Vault file missing — try another item.")
        val raw = f.readBytes()
        // Data without the header is taken as plaintext: it is re-encrypted in place, marked
        // encrypted in metadata, and returned as read.
        return if (isEncryptedBlob(raw)) decrypt(raw) else {
            writeEncrypted(id, raw)
            markEncrypted(id)
            raw
        }
    }

    /**
     * Decrypts vault bytes to a cache file for preview / share.
     */
    fun decryptToCacheFile(id: String, mime: String, displayName: String? = null): File {
        val plain = readDecrypted(id)
        val rawName = displayName ?: id
        // Replaces filesystem-reserved characters with '_', caps at 80 chars, and falls back to
        // the id if blank.
        val safeName = rawName.replace(Regex("[\\\\/:*?\"<>|]"), "_").take(80).ifBlank { id }
        // Image and video MIME types get a fixed extension whatever the real format. Other types
        // reuse the name's own, e.g. "notes.tar.zip" gives ".zip" with stem "notes.tar".
        val ext = when {
            mime.startsWith("image/") -> ".jpg"
            mime.startsWith("video/") -> ".mp4"
            mime.contains("pdf") -> ".pdf"
            else -> {
                val dot = safeName.lastIndexOf('.')
                // A leading dot gives ".bin", e.g. ".env" yields ".bin" with an empty stem, so the
                // file is "share_<id>_.bin".
                if (dot > 0) safeName.substring(dot) else ".bin"
            }
        }
        val stem = if (safeName.contains('.')) safeName.substringBeforeLast('.') else safeName
        // The id in the name lets wipePreviewCache(id) find this copy by substring.
        val out = File(cacheDir, "share_${id}_$stem$ext")
        out.writeBytes(plain)
        return out
    }

    fun wipePreviewCache(id: String? = null) {
        if (id != null) {
            runCatching { previewCacheFile(id).delete() }
            runCatching { thumbCacheFile(id).delete() }
            // Also removes share copies and any other cache file whose name contains the id.
            cacheDir.listFiles()?.filter { it.name.contains(id) }?.forEach { runCatching { it.delete() } }
        } else {
            cacheDir.listFiles()?.forEach { runCatching { it.delete() } }
        }
    }

    private fun previewCacheFile(id: String): File = File(cacheDir, "prev_$id")

    private fun thumbCacheFile(id: String): File = File(cacheDir, "thumb_$id.jpg")

    private fun sampleSizeFor(w: Int, h: Int, maxPx: Int): Int {
        var size = 1
        val maxDim = maxOf(w, h).coerceAtLeast(1)
        // Doubles, keeping powers of two. A failed bounds decode reports negative dimensions,
        // clamped to 1, which leaves size 1.
        while (maxDim / size > maxPx) size *= 2
        return size.coerceAtLeast(1)
    }

    private fun markEncrypted(id: String) {
        // Only the encrypted flag changes; other fields are carried over by copy.
        val updated = listFiles().map { if (it.id == id) it.copy(encrypted = true) else it }
        saveMeta(updated)
    }

    private fun requireValidPin(pin: String) {
        // E.g. "0123" passes, while "123" and "12a4" throw.
        if (pin.length !in 4..12 || !pin.all { it.isDigit() }) {
            throw IllegalArgumentException("PIN must be 4–12 digits.")
        }
    }

    private fun requireValidPattern(cells: List<Int>) {
        // Cells are 0..8 with no repeats, so at most nine dots can be used.
        if (cells.size !in 4..9) throw IllegalArgumentException("Pattern must use 4–9 dots.")
        if (cells.any { it !in 0..8 }) throw IllegalArgumentException("Invalid pattern cell.")
        if (cells.distinct().size != cells.size) throw IllegalArgumentException("Pattern cannot reuse a dot.")
    }

    private fun patternKey(cells: List<Int>): String = cells.joinToString("-")

    /**
     * Generates the key once; an existing non-blank key is kept, so repeated calls are harmless.
     */
    private fun ensureFileKey() {
        val existing = prefs.getString(KEY_FILE_KEY, null)
        if (!existing.isNullOrBlank()) return
        val keyBytes = ByteArray(32)
        // 32 random bytes give an AES-256 key, stored as unwrapped Base64.
        random.nextBytes(keyBytes)
        prefs.edit().putString(KEY_FILE_KEY, Base64.encodeToString(keyBytes, Base64.NO_WRAP)).apply()
    }

    private fun fileKeyBytes(): ByteArray {
        // Creating the key here lets encrypt and decrypt run even if setPin or addFile was never
        // called.
        ensureFileKey()
        val b64 = prefs.getString(KEY_FILE_KEY, null) ?: throw IllegalStateException("Vault key missing.")
        return Base64.decode(b64, Base64.NO_WRAP)
    }

    private fun writeEncrypted(id: String, plain: ByteArray) {
        val blob = encrypt(plain)
        // Replaces the whole file, so re-encrypting a plaintext file overwrites it in place.
        fileFor(id).writeBytes(blob)
    }

    private fun isEncryptedBlob(raw: ByteArray): Boolean {
        // The minimum length is 4 magic + 1 version + 12 IV + 16 tag = 33 bytes; only the magic is
        // compared here, and the version is checked in decrypt.
        if (raw.size < MAGIC.size + 1 + IV_LEN + 16) return false
        for (i in MAGIC.indices) if (raw[i] != MAGIC[i]) return false
        return true
    }

    private fun encrypt(plain: ByteArray): ByteArray {
        // A fresh random 12-byte IV per call; the blob layout is magic, version, IV, then
        // ciphertext with the tag appended.
        val iv = ByteArray(IV_LEN).also { random.nextBytes(it) }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(
            Cipher.ENCRYPT_MODE,
            SecretKeySpec(fileKeyBytes(), "AES"),
            GCMParameterSpec(GCM_TAG_BITS, iv),
        )
        val ct = cipher.doFinal(plain)
        val header = MAGIC + byteArrayOf(VERSION) + iv
        return header + ct
    }

    private fun decrypt(blob: ByteArray): ByteArray {
        if (!isEncryptedBlob(blob)) throw IllegalArgumentException("Not an encrypted vault file.")
        // The version byte sits right after the magic, at index 4.
        if (blob[MAGIC.size] != VERSION) throw IllegalArgumentException("Unsupported vault version.")
        val ivStart = MAGIC.size + 1
        val ivEnd = ivStart + IV_LEN
        val iv = blob.copyOfRange(ivStart, ivEnd)
        val ct = blob.copyOfRange(ivEnd, blob.size)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(
            Cipher.DECRYPT_MODE,
            SecretKeySpec(fileKeyBytes(), "AES"),
            GCMParameterSpec(GCM_TAG_BITS, iv),
        )
        // doFinal checks the GCM tag, so a different key or altered bytes make it throw.
        return cipher.doFinal(ct)
    }

    private fun saveMeta(list: List<LockFolderItem>) {
        val arr = JSONArray()
        list.forEach { item ->
            arr.put(
                JSONObject().apply {
                    put("id", item.id)
                    put("name", item.name)
                    put("mime", item.mime)
                    put("size", item.size)
                    put("kind", item.kind)
                    put("encrypted", item.encrypted)
                },
            )
        }
        // Each call rewrites the whole array; apply persists asynchronously.
        prefs.edit().putString(KEY_META, arr.toString()).apply()
    }

    private fun sha256(text: String): String {
        val md = MessageDigest.getInstance("SHA-256")
        // Produces 64 lowercase hex characters.
        return md.digest(text.toByteArray(Charsets.UTF_8)).joinToString("") { b ->
            "%02x".format(b)
        }
    }

    private fun createSecurePrefs(): SharedPreferences {
        // Uses a key-store-backed AES-256 master key, encrypting preference names with SIV and
        // values with GCM.
        return try {
            val masterKey = MasterKey.Builder(appContext)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build()
            EncryptedSharedPreferences.create(
                appContext,
                SECURE_PREFS,
                masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
            )
        } catch (t: Throwable) {
            Log.w(TAG, "Encrypted lock-folder prefs unavailable; using plain store", t)
            // On any failure it opens a separate private prefs file, so values saved in one store
            // are not visible in the other.
            appContext.getSharedPreferences(LEGACY_PREFS, Context.MODE_PRIVATE)
        }
    }

    companion object {
        private const val TAG = "LockFolderStore"
        /**
         * 12 MiB, i.e. 12,582,912 bytes, matching the message in addFile.
         */
        const val MAX_BYTES = 12 * 1024 * 1024
        private const val LEGACY_PREFS = "messenger_lock_folder"
        private const val SECURE_PREFS = "messenger_lock_folder_secure"
        private const val KEY_PIN = "pin_hash"
        private const val KEY_PATTERN = "pattern_hash"
        private const val KEY_META = "meta_v1"
        private const val KEY_FILE_KEY = "file_aes_key_v1"
        private const val KEY_AUTO_LOCK = "auto_lock_sec"
        private const val KEY_BIOMETRIC = "biometric_unlock"
        private const val KEY_GRID_VIEW = "grid_view"
        private const val KEY_FILTER = "filter_kind"
        /**
         * Auto-lock defaults to 0 seconds.
         */
        private const val DEFAULT_AUTO_LOCK = 0
        private const val IV_LEN = 12
        private const val GCM_TAG_BITS = 128
        private val MAGIC = byteArrayOf(0x47, 0x4C, 0x56, 0x45) // GLVE
        /**
         * Written into every blob; decrypt rejects any other value.
         */
        private const val VERSION: Byte = 1
        private const val TRANSFORMATION = "AES/GCM/NoPadding"
    }
}
