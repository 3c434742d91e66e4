/*
 * Persists the first-open flag and advertising id in a private preferences file. Every read goes
 * back to storage, and every write goes through one editor created at construction.
 */
package com.valrodex.libs.analytics.implementation

import android.content.Context
import android.content.SharedPreferences

class SharedPreferenceHelper private constructor(private val context: Context) :
    ISharedPreferenceHelper {
    private enum class Keys(value: String) {
        /**
         * Entries are stored under the constant's name, for example FIRST_OPEN, because the
         * accessors use Keys.name.
         */
        FIRST_OPEN("first_open"),
        ADV_ID("adv_id"),
    }
    private val sharedPref: SharedPreferences = context.getSharedPreferences("hcmb_pref", Context.MODE_PRIVATE)
    private val editor: SharedPreferences.Editor = sharedPref.edit()

    // Reads always come from the preferences; the field only keeps the last written value
    override var firstOpen: Boolean = true
        get() = sharedPref.getBoolean(Keys.FIRST_OPEN.name, true)
        set(value) {
            field = value
            editor.putBoolean(Keys.FIRST_OPEN.name, value).apply()
        }

    /**
     * Reads as an empty string when no id is stored or the stored value is null.
     */
    override var advId: String = ""
        get() = sharedPref.getString(Keys.ADV_ID.name, "") ?: ""
        set(value) {
            field = value
            editor.putString(Keys.ADV_ID.name, value).apply()
        }

    companion object {
        /**
         * Builds a new helper on each call; nothing is cached here.
         */
        fun getInstance(context: Context): SharedPreferenceHelper {
            return SharedPreferenceHelper(context)
        }
    }
}
