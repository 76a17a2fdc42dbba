/*
 * Serves sticker pack metadata, sticker lists and sticker image files to other apps through a
 * read-only content provider. Every request re-reads and reparses a JSON manifest in the app's
 * files directory. onCreate builds the authority and the URI matcher that query, openAssetFile and
 * getType use to dispatch. query turns the parsed packs into MatrixCursors. openAssetFile checks
 * the requested name against the pack before opening a read-only descriptor. insert, update and
 * delete throw.
 */
package com.mirenia.whatsappstickers

import android.content.ContentProvider
import android.content.ContentValues
import android.content.UriMatcher
import android.content.res.AssetFileDescriptor
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor

import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader

import org.json.JSONObject

import unnamed.Errors
import unnamed.Sticker
import unnamed.StickerPack

class StickerContentProvider : ContentProvider() {
    /**
     * Both fields are assigned in onCreate; a call that uses them before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var uriMatcher: UriMatcher
    private lateinit var authority: String

    companion object {
        /**
         * These 13 columns must keep the same order as the 13 values packsToCursor adds for each
         * row.
         */
        private val METADATA_COLUMNS = arrayOf(
            "sticker_pack_identifier",
            "sticker_pack_name",
            "sticker_pack_publisher",
            "sticker_pack_icon",
            "android_play_store_link",
            "ios_app_download_link",
            "sticker_pack_publisher_email",
            "sticker_pack_publisher_website",
            "sticker_pack_privacy_policy_website",
            "sticker_pack_license_agreement_website",
            "image_data_version",
            "whatsapp_will_not_cache_stickers",
            "animated_sticker_pack"
        )
    }

    private fun packsFile(): File {
        // Resolves to filesDir/stickers/packs.json; context!! throws if the provider has no
        // context.
        return File(File(context!!.filesDir, "stickers"), "packs.json")
    }

    private fun loadPacks(): List<StickerPack> {
        val file = packsFile()
        // A missing manifest is not an error and simply yields no packs.
        if (!file.isFile) {
            return emptyList()
        }
        val manifest = InputStreamReader(FileInputStream(file), Charsets.UTF_8).use { it.readText() }
        return try {
            val root = JSONObject(manifest)
            // If "packs" is absent or not an array, the result is empty.
            val packsArray = root.optJSONArray("packs") ?: return emptyList()
            (0 until packsArray.length()).mapNotNull { i ->
                val pack = packsArray.optJSONObject(i) ?: return@mapNotNull null
                // If a pack has no "stickers" array, its sticker list is empty.
                val stickersArray = pack.optJSONArray("stickers")
                // Missing string keys become "", image_data_version defaults to "1" and both flags
                // default to false. A pack with an empty identifier is dropped by takeIf, so
                // {"name":"A"} alone yields nothing.
                StickerPack(
                    identifier = pack.optString("identifier"),
                    name = pack.optString("name"),
                    publisher = pack.optString("publisher"),
                    trayImageFile = pack.optString("tray_image_file"),
                    imageDataVersion = pack.optString("image_data_version", "1"),
                    avoidCache = pack.optBoolean("avoid_cache", false),
                    animatedStickerPack = pack.optBoolean("animated_sticker_pack", false),
                    publisherWebsite = pack.optString("publisher_website"),
                    privacyPolicyWebsite = pack.optString("privacy_policy_website"),
                    licenseAgreementWebsite = pack.optString("license_agreement_website"),
                    stickers = stickersArray?.let { stickers ->
                        (0 until stickers.length()).mapNotNull { j ->
                            val sticker = stickers.optJSONObject(j) ?: return@mapNotNull null
                            // A missing "emojis" array gives the sticker an empty emoji list.
                            val emojisArray = sticker.optJSONArray("emojis")
                            Sticker(
                                emojis = emojisArray?.let { emojis ->
                                    (0 until emojis.length()).map { k -> emojis.optString(k) }
                                } ?: emptyList(),
                                imageFileName = sticker.optString("image_file"),
                            )
                        }
                    } ?: emptyList(),
                ).takeIf { it.identifier.isNotEmpty() }
            }
        } catch (_: Exception) {
            // Any parsing failure, such as malformed JSON, gives an empty list instead of an
            // exception.
            emptyList()
        }
    }

    override fun onCreate(): Boolean {
        // For a package named x.y the authority becomes "x.y.stickercontentprovider", and every
        // URI pattern below is registered under it.
        authority = "${context!!.packageName}.stickercontentprovider"
        // Match codes: 1 all metadata, 2 one pack's metadata, 3 a pack's stickers, 4 a sticker asset
        uriMatcher = UriMatcher(UriMatcher.NO_MATCH).apply {
            addURI(authority, "metadata", 1)
            addURI(authority, "metadata/*", 2)
            addURI(authority, "stickers/*", 3)
            addURI(authority, "stickers_asset/*/*", 4)
        }
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?,
    ): Cursor? {
        return when (uriMatcher.match(uri)) {
            1 -> packsToCursor(uri, loadPacks())
            2 -> {
                // A null segment becomes "", which matches no pack because packs with empty
                // identifiers were dropped in loadPacks.
                val identifier = uri.lastPathSegment ?: ""
                // listOfNotNull gives either zero rows or one row.
                packsToCursor(uri, listOfNotNull(loadPacks().firstOrNull { it.identifier == identifier }))
            }
            3 -> {
                val identifier = uri.lastPathSegment ?: ""
                val pack = loadPacks().firstOrNull { it.identifier == identifier }
                // An unknown pack still yields a cursor with these columns but no rows.
                MatrixCursor(
                    arrayOf(
                        "sticker_file_name",
                        "sticker_emoji",
                        "sticker_accessibility_text",
                    ),
                ).apply {
                    pack?.stickers?.forEach { sticker ->
                        addRow(arrayOf(sticker.imageFileName, sticker.emojis.joinToString(","), ""))
                    }
                    setNotificationUri(context!!.contentResolver, uri)
                }
            }
            else -> {
                // Unmatched URIs are reported and return null instead of throwing.
                Errors.reportMessage("Unknown URI: $uri")
                null
            }
        }
    }

    /**
     * Builds the pack metadata cursor; store links and the publisher e-mail are left empty.
     */
    private fun packsToCursor(uri: Uri, packs: List<StickerPack>): MatrixCursor {
        // Boolean flags are written as 1 or 0 in their columns.
        val cursor = MatrixCursor(METADATA_COLUMNS)
        for (pack in packs) {
            cursor.addRow(
                arrayOf<Any?>(
                    pack.identifier,
                    pack.name,
                    pack.publisher,
                    pack.trayImageFile,
                    "",
                    "",
                    "",
                    pack.publisherWebsite,
                    pack.privacyPolicyWebsite,
                    pack.licenseAgreementWebsite,
                    pack.imageDataVersion,
                    if (pack.avoidCache) 1 else 0,
                    if (pack.animatedStickerPack) 1 else 0,
                ),
            )
        }
        cursor.setNotificationUri(context!!.contentResolver, uri)
        return cursor
    }

    override fun openAssetFile(uri: Uri, mode: String): AssetFileDescriptor? {
        when (uriMatcher.match(uri)) {
            4 -> {
                val segments = uri.pathSegments
                val identifier = segments[segments.size - 2]
                val fileName = segments.last()

                // The identifier must name a pack in the manifest, or no file is opened.
                val pack = loadPacks().firstOrNull { it.identifier == identifier } ?: return null

                // Only plain file names are served, never a path that could leave the pack folder.
                if (fileName.isEmpty() ||
                    '/' in fileName ||
                    '\\' in fileName ||
                    fileName == "." ||
                    fileName == ".." ||
                    ".." in fileName
                ) {
                    return null
                }
                // The file must be the pack's tray image or one of its listed stickers.
                if (fileName != pack.trayImageFile && pack.stickers.none { it.imageFileName == fileName }) {
                    return null
                }

                // The file is looked up at filesDir/stickers/<identifier>/<fileName>.
                val file = File(File(File(context!!.filesDir, "stickers"), identifier), fileName)
                if (!file.isFile) return null

                val descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
                // Offset 0 with UNKNOWN_LENGTH exposes the whole file from its start.
                return AssetFileDescriptor(descriptor, 0, AssetFileDescriptor.UNKNOWN_LENGTH)
            }
            else -> {
                Errors.reportMessage("Unknown URI: $uri")
                return null
            }
        }
    }

    override fun getType(uri: Uri): String? {
        return when (uriMatcher.match(uri)) {
            // The whole metadata list is a dir type; a single pack's metadata is an item type.
            1 -> "vnd.android.cursor.dir/vnd.$authority.metadata"
            2 -> "vnd.android.cursor.item/vnd.$authority.metadata"
            3 -> "vnd.android.cursor.dir/vnd.$authority.stickers"
            4 -> {
                // The type follows only the extension: ".png" gives image/png, and every other
                // name, including ".webp", gives image/webp.
                if (uri.lastPathSegment?.endsWith(".png") == true) "image/png" else "image/webp"
            }
            else -> {
                Errors.reportMessage("Unknown URI: $uri")
                null
            }
        }
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        // The provider is read-only, so any write call throws for every URI.
        throw UnsupportedOperationException()
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        throw UnsupportedOperationException()
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?,
    ): Int {
        throw UnsupportedOperationException()
    }
}
