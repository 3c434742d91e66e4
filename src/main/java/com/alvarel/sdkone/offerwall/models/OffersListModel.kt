/*
 * Named ArrayList subtype of Offer entries, adding no behaviour of its own.
 */
package com.alvarel.sdkone.offerwall.models

import java.util.ArrayList

internal class OffersListModel: ArrayList<Offer>()
