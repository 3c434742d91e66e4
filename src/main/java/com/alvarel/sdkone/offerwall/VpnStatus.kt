/*
 * Delegates directly to isVpnConnected and returns its result unchanged.
 */
package com.alvarel.sdkone.offerwall

import android.content.Context

internal fun isVpnActive(context: Context): Boolean {
    return isVpnConnected(context)
}
