// Stand-in, used only by runs on Robolectric, for the Google Services Framework's content provider on a
// device (authority com.google.android.gsf.gservices). It answers the android_id row with the decimal
// id it is given. Register it with Robolectric.setupContentProvider(GservicesProvider::class.java, AUTHORITY).
package stubs.device

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri

class GservicesProvider : ContentProvider() {
    companion object {
        const val AUTHORITY = "com.google.android.gsf.gservices"

        /** The device's GSF android_id, as the framework stores it: a decimal number. */
        var androidId = "3456789012345678901"
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        val cursor = MatrixCursor(arrayOf("key", "value"))
        selectionArgs.orEmpty().filter { it == "android_id" }.forEach { cursor.addRow(arrayOf(it, androidId)) }
        return cursor
    }

    override fun onCreate() = true
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
}
