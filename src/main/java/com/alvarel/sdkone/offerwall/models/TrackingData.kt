/*
 * Device and app tracking record that Gson maps to snake_case JSON keys and that Android can carry
 * through a Parcel. writeToParcel writes the nine strings in declaration order, then the
 * installed-apps count and each entry. Creator.createFromParcel reads them back in exactly that
 * order, so adding, removing or reordering a field means changing both methods together.
 */
package com.alvarel.sdkone.offerwall.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

internal data class TrackingData(
    @SerializedName("device_model")
    var deviceModel: String = "",
    @SerializedName("android_id")
    var androidId: String = "",
    @SerializedName("ga_id")
    var gaId: String = "",
    @SerializedName("adv_id")
    var advId: String = "",
    @SerializedName("gsf_id")
    var gsfId: String = "",
    @SerializedName("drm_id")
    var drmId: String = "",
    @SerializedName("app_set_id")
    var appSetId: String = "",
    @SerializedName("unique_id")
    var uniqueId: String? = null,
    @SerializedName("package_id")
    var packageId: String = "",
    @SerializedName("current_installed_apps")
    var currentInstalledApps: ArrayList<InstalledPackageModel> = ArrayList(),
): Parcelable {
    override fun toString(): String = "TrackingData(deviceModel=$deviceModel, androidId=$androidId" +
            ", gaId=$gaId, advId=$advId, gsfId=$gsfId, drmId=$drmId, appSetId=$appSetId" +
            ", uniqueId=$uniqueId, packageId=$packageId, currentInstalledApps=$currentInstalledApps)"

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(deviceModel)
        parcel.writeString(androidId)
        parcel.writeString(gaId)
        parcel.writeString(advId)
        parcel.writeString(gsfId)
        parcel.writeString(drmId)
        parcel.writeString(appSetId)
        // uniqueId is the only string that may be null, and writeString records the null so the
        // reader gets null back.
        parcel.writeString(uniqueId)
        parcel.writeString(packageId)
        // The list is length-prefixed: an empty list writes just 0, and three entries write 3
        // followed by three entry payloads.
        with(currentInstalledApps) {
            parcel.writeInt(size)
            forEach {
                it.writeToParcel(parcel, flags)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator: Parcelable.Creator<TrackingData> {
        override fun createFromParcel(parcel: Parcel): TrackingData {
            // The !! throws NullPointerException if a non-null field was written as null or the
            // parcel is read out of step.
            val deviceModel = parcel.readString()!!
            val androidId = parcel.readString()!!
            val gaId = parcel.readString()!!
            val advId = parcel.readString()!!
            val gsfId = parcel.readString()!!
            val drmId = parcel.readString()!!
            val appSetId = parcel.readString()!!
            val uniqueId = parcel.readString()
            val packageId = parcel.readString()!!
            val size = parcel.readInt()
            // Capacity is presized from the stored count, and entries are read one after another
            // because each read consumes only its own bytes.
            val currentInstalledApps = ArrayList<InstalledPackageModel>(size)
            for (i in 0 until size) {
                currentInstalledApps.add(InstalledPackageModel.CREATOR.createFromParcel(parcel))
            }
            return TrackingData(
                deviceModel, androidId, gaId, advId, gsfId, drmId, appSetId, uniqueId, packageId,
                currentInstalledApps
            )
        }

        override fun newArray(size: Int): Array<TrackingData?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TrackingData> = Creator()
    }
}
