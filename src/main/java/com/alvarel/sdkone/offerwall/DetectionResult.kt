/*
 * Models the outcomes of device and environment checks as a closed set of results, each carrying a
 * fixed numeric code string and a message key set by its subclass. Every result is Parcelable so
 * it can be written to and rebuilt from an Android Parcel. Only BlackListedAppsFound carries data,
 * a list of app names; every other result is a singleton object that writes one marker int and is
 * restored as that same instance. Code and message are never written to the parcel; they come back
 * from the subclass's constructor call on restore.
 */
package com.alvarel.sdkone.offerwall

import android.os.Parcel
import android.os.Parcelable

/**
 * Being sealed, a when expression over DetectionResult can cover every subclass without an else
 * branch; adding a subclass makes such exhaustive whens fail to compile until they handle it.
 */
sealed class DetectionResult(val code: String, val message: String) : Parcelable {

    /**
     * The only result with state; as a data class it compares by its list, so two instances with
     * equal app lists are equal, while the singleton results compare by identity.
     */
    data class BlackListedAppsFound(
        val blackListedApps: List<String> = emptyList()
    ) : DetectionResult("412", "black_listed_apps_detected") {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Writes only the list; code and message are restored by the constructor, so the
            // parcel holds just this one entry.
            parcel.writeStringList(blackListedApps)
        }

        override fun describeContents(): Int {
            // Zero means the parcel holds no file descriptors; every result here returns the same.
            return 0
        }

        /**
         * A companion object named CREATOR compiles to a static CREATOR field on this class, which
         * is the field Android looks up to rebuild a Parcelable.
         */
        companion object CREATOR : Parcelable.Creator<BlackListedAppsFound> {

            override fun createFromParcel(parcel: Parcel): BlackListedAppsFound {
                // createStringArrayList returns null when a null list was written, and orEmpty
                // turns that into an empty list so the non-null property holds.
                return BlackListedAppsFound(parcel.createStringArrayList().orEmpty())
            }

            override fun newArray(size: Int): Array<BlackListedAppsFound?> {
                // Returns an array of size null slots, as the Creator contract expects for typed
                // arrays.
                return arrayOfNulls(size)
            }

        }
    }

    // Stateless results write a single marker int and restore the singleton instance.
    object EmulatorDetected : DetectionResult("415", "emulator_detected") {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // The marker value is never checked on read; it only keeps write and read in step,
            // since createFromParcel consumes exactly one int.
            parcel.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }

        @JvmField
        val CREATOR: Parcelable.Creator<EmulatorDetected> = object : Parcelable.Creator<EmulatorDetected> {
            override fun createFromParcel(parcel: Parcel): EmulatorDetected {
                // Reading the int advances the parcel past this result's entry so anything written
                // after it is read from the right position.
                parcel.readInt()
                return EmulatorDetected
            }

            override fun newArray(size: Int): Array<EmulatorDetected?> {
                return arrayOfNulls(size)
            }

        }
    }


    object RootedDeviceDetected : DetectionResult("416", "rooted_device_detected") {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }

        @JvmField
        val CREATOR: Parcelable.Creator<RootedDeviceDetected> = object : Parcelable.Creator<RootedDeviceDetected> {
            override fun createFromParcel(parcel: Parcel): RootedDeviceDetected {
                parcel.readInt()
                return RootedDeviceDetected
            }

            override fun newArray(size: Int): Array<RootedDeviceDetected?> {
                return arrayOfNulls(size)
            }

        }
    }

    object DevModeDetected : DetectionResult("417", "is_dev_mode") {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }

        @JvmField
        val CREATOR: Parcelable.Creator<DevModeDetected> = object : Parcelable.Creator<DevModeDetected> {
            override fun createFromParcel(parcel: Parcel): DevModeDetected {
                parcel.readInt()
                return DevModeDetected
            }

            override fun newArray(size: Int): Array<DevModeDetected?> {
                return arrayOfNulls(size)
            }

        }
    }

    /**
     * Expression bodies here behave like the block bodies above: writeToParcel returns the Unit
     * from writeInt and describeContents is inferred as Int 0.
     */
    object ApiErrorDetected : DetectionResult("418", "api_error_detected") {
        override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeInt(1)

        override fun describeContents() = 0

        @JvmField
        val CREATOR: Parcelable.Creator<ApiErrorDetected> = object : Parcelable.Creator<ApiErrorDetected> {

            override fun createFromParcel(parcel: Parcel): ApiErrorDetected {
                parcel.readInt()
                return ApiErrorDetected
            }

            override fun newArray(size: Int): Array<ApiErrorDetected?> {
                return arrayOfNulls(size)
            }
        }
    }

    object NetworkCallManipulationDetected : DetectionResult("419", "network_call_manipulation_detected") {
        override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeInt(1)

        override fun describeContents() = 0

        @JvmField
        val CREATOR: Parcelable.Creator<NetworkCallManipulationDetected> = object : Parcelable.Creator<NetworkCallManipulationDetected> {

            override fun createFromParcel(parcel: Parcel): NetworkCallManipulationDetected {
                parcel.readInt()
                return NetworkCallManipulationDetected
            }

            override fun newArray(size: Int): Array<NetworkCallManipulationDetected?> {
                return arrayOfNulls(size)
            }
        }
    }

    object RealDeviceDetected : DetectionResult("420", "real_device_detected") {
        override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeInt(1)

        override fun describeContents() = 0

        @JvmField
        val CREATOR: Parcelable.Creator<RealDeviceDetected> = object : Parcelable.Creator<RealDeviceDetected> {

            override fun createFromParcel(parcel: Parcel): RealDeviceDetected {
                parcel.readInt()
                return RealDeviceDetected
            }

            override fun newArray(size: Int): Array<RealDeviceDetected?> {
                return arrayOfNulls(size)
            }
        }
    }

    object VpnDetected : DetectionResult("421", "vpn_detected") {
        override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeInt(1)

        override fun describeContents() = 0

        @JvmField
        val CREATOR: Parcelable.Creator<VpnDetected> = object : Parcelable.Creator<VpnDetected> {

            override fun createFromParcel(parcel: Parcel): VpnDetected {
                parcel.readInt()
                return VpnDetected
            }

            override fun newArray(size: Int): Array<VpnDetected?> {
                return arrayOfNulls(size)
            }
        }
    }

    object CloneEnvDetected : DetectionResult("422", "clone_env") {
        override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeInt(1)

        override fun describeContents() = 0

        @JvmField
        val CREATOR: Parcelable.Creator<CloneEnvDetected> = object : Parcelable.Creator<CloneEnvDetected> {

            override fun createFromParcel(parcel: Parcel): CloneEnvDetected {
                parcel.readInt()
                return CloneEnvDetected
            }

            override fun newArray(size: Int): Array<CloneEnvDetected?> {
                return arrayOfNulls(size)
            }
        }
    }

    object CloneEnvUserNotZeroDetected : DetectionResult("423", "clone_env_user_not_0") {
        override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeInt(1)

        override fun describeContents() = 0

        @JvmField
        val CREATOR: Parcelable.Creator<CloneEnvUserNotZeroDetected> = object : Parcelable.Creator<CloneEnvUserNotZeroDetected> {

            override fun createFromParcel(parcel: Parcel): CloneEnvUserNotZeroDetected {
                parcel.readInt()
                return CloneEnvUserNotZeroDetected
            }

            override fun newArray(size: Int): Array<CloneEnvUserNotZeroDetected?> {
                return arrayOfNulls(size)
            }
        }
    }

    object CloneEnvDataDetected : DetectionResult("424", "clone_env_data_data") {
        override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeInt(1)

        override fun describeContents() = 0

        @JvmField
        val CREATOR: Parcelable.Creator<CloneEnvDataDetected> = object : Parcelable.Creator<CloneEnvDataDetected> {

            override fun createFromParcel(parcel: Parcel): CloneEnvDataDetected {
                parcel.readInt()
                return CloneEnvDataDetected
            }

            override fun newArray(size: Int): Array<CloneEnvDataDetected?> {
                return arrayOfNulls(size)
            }
        }
    }

    object CloneEnvMntDetected : DetectionResult("425", "clone_env_mnt") {
        override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeInt(1)

        override fun describeContents() = 0

        @JvmField
        val CREATOR: Parcelable.Creator<CloneEnvMntDetected> = object : Parcelable.Creator<CloneEnvMntDetected> {

            override fun createFromParcel(parcel: Parcel): CloneEnvMntDetected {
                parcel.readInt()
                return CloneEnvMntDetected
            }

            override fun newArray(size: Int): Array<CloneEnvMntDetected?> {
                return arrayOfNulls(size)
            }
        }
    }
}
