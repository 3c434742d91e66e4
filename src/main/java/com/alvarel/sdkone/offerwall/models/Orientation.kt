/*
 * Two-value enum that chooses between landscape and portrait orientation.
 */
package com.alvarel.sdkone.offerwall.models

enum class Orientation {
    LANDSCAPE,
    PORTRAIT
}
