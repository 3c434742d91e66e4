/*
 * Holds one installed package's name and install time, tied to snake_case JSON keys for Gson and
 * written to a Parcel by hand. writeToParcel writes the string and then the long. Creator reads
 * them back in that same order, so any field change must update both sides together.
 */
package com.alvarel.sdkone.offerwall.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

internal data class InstalledPackageModel(
    @SerializedName("package_name")
    val packageName: String,
    @SerializedName("install_time")
    val installTime: Long
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(packageName)
        out.writeLong(installTime)
    }

    class Creator : Parcelable.Creator<InstalledPackageModel> {
        /**
         * The !! throws if the parcel holds null where packageName is expected.
         */
        override fun createFromParcel(parcel: Parcel): InstalledPackageModel {
            return InstalledPackageModel(
                packageName = parcel.readString()!!,
                installTime = parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<InstalledPackageModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        // Static field Android looks up to recreate instances from a Parcel
        @JvmField
        val CREATOR: Parcelable.Creator<InstalledPackageModel> = Creator()
    }
}
