package com.alvarel.sdkone.offerwall

/**
 * Told whether the page handles the system back itself (it defines onSystemBack).
 */
internal typealias BackPressHandler = (Boolean) -> Unit
