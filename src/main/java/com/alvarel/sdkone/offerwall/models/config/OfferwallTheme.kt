package com.alvarel.sdkone.offerwall.models.config

/**
 * Theme the page is asked to use; the bridge answers LIGHT.
 */
enum class OfferwallTheme {
    LIGHT
}
