/*
 * Named ArrayList subtype of strings, adding no behaviour of its own.
 */
package com.alvarel.sdkone.offerwall.models

import java.util.ArrayList

class PackageListModel: ArrayList<String>()
