/*
 * Reads an SDK debug switch from an Android system property through reflection, falling back to a
 * default when the property can't be read or is blank.
 */
package com.alvarel.sdkone.offerwall

internal object DebugFlags {
    private const val DEBUG_FLAG_PROPERTY = "debug.alvarel.sdkone.offerwall.flag.debug"

    fun readDebugFlag(
        defaultValue: String
    ): String {
        return try {
            val systemProperties = Class.forName("android.os.SystemProperties")
            val getMethod = systemProperties.getDeclaredMethod("get", String::class.java)
            getMethod.invoke(null, DEBUG_FLAG_PROPERTY) as String
        }  catch (_: NoClassDefFoundError) {
            defaultValue
        } catch (_: Exception) {
            defaultValue
        }.ifBlank {
            defaultValue
        }
    }

    fun isDebugFlagEnabled(): Boolean {
        return try {
            // Only a value equal to true, ignoring case, enables debug; anything else reads as
            // false.
            readDebugFlag(false.toString()).toBoolean()
        } catch (_: Exception) {
            false
        }
    }
}
