/*
 * Bundles the offer wall URL, keys, app config, tracking data, display flags and orientation into
 * one Parcelable. writeToParcel and Creator.createFromParcel must keep the same field order.
 * Nested TrackingData is written inline through its own writeToParcel and read back through its
 * CREATOR. orientation is the only mutable field.
 */
package com.alvarel.sdkone.offerwall.models

import android.os.Parcel
import android.os.Parcelable
import com.alvarel.sdkone.offerwall.network.models.AppConfig

internal data class OfferWallConfigData(
    val offerWallUrl: String,
    val appKey: String,
    val profileId: String,
    val appConfig: AppConfig,
    val trackingData: TrackingData,
    val isFullscreen: Boolean,
    val isDebugEnabled: Boolean,
    var orientation: Orientation = Orientation.PORTRAIT
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(offerWallUrl)
        out.writeString(appKey)
        out.writeString(profileId)
        // Goes through Java serialization, so AppConfig must implement Serializable; the reader
        // casts the result back.
        out.writeSerializable(appConfig)
        trackingData.writeToParcel(out, flags)
        // Booleans are stored as ints, 1 or 0, and the reader treats any non-zero value as true.
        out.writeInt(if (isFullscreen) 1 else 0)
        out.writeInt(if (isDebugEnabled) 1 else 0)
        // Stored by enum name, so renaming a constant makes valueOf throw on older parcels.
        out.writeString(orientation.name)
    }

    class Creator : Parcelable.Creator<OfferWallConfigData> {
        override fun createFromParcel(parcel: Parcel): OfferWallConfigData {
            return OfferWallConfigData(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readSerializable() as AppConfig,
                TrackingData.CREATOR.createFromParcel(parcel),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                Orientation.valueOf(parcel.readString()!!)
            )
        }

        override fun newArray(size: Int): Array<OfferWallConfigData?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        // Static field Android looks up to recreate instances from a Parcel
        @JvmField
        val CREATOR: Parcelable.Creator<OfferWallConfigData> = Creator()
    }
}
