/*
 * Contract for the stored first-open flag and advertising id.
 */
package com.valrodex.libs.analytics.implementation

interface ISharedPreferenceHelper {
    var firstOpen: Boolean
    var advId: String
}
