// Stand-in, used only by runs on Robolectric, for the device's DRM: Robolectric has no DRM scheme, so
// this shadow of MediaDrm supports Widevine alone, refusing any other scheme with UnsupportedSchemeException
// as Android does, and answers PROPERTY_DEVICE_UNIQUE_ID with the device's unique id bytes set here.
// Use it with @Config(shadows = [ShadowMediaDrm::class]).
package stubs.device

import android.media.MediaDrm
import android.media.UnsupportedSchemeException
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.nio.ByteBuffer
import java.util.UUID

@Implements(MediaDrm::class)
class ShadowMediaDrm {
    companion object {
        val WIDEVINE_UUID: UUID = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed")

        /** The device's unique id under Widevine. */
        var deviceUniqueId = "robolectric-widevine-device-id".toByteArray()
    }

    @Implementation
    fun native_setup(mediaDrmThis: Any, uuid: ByteArray, appPackageName: String) {
        val scheme = ByteBuffer.wrap(uuid).let { UUID(it.long, it.long) }
        if (scheme != WIDEVINE_UUID) throw UnsupportedSchemeException("Failed to instantiate drm object.")
    }

    @Implementation
    fun getPropertyByteArray(propertyName: String): ByteArray =
        if (propertyName == MediaDrm.PROPERTY_DEVICE_UNIQUE_ID) deviceUniqueId.clone()
        else throw IllegalArgumentException("Unknown property $propertyName")
}
