/*
 * Hands file-chooser requests to the system photo picker as a lifecycle observer. In onCreate it
 * registers a multi-select launcher on the given registry, capped at maxItems. launchPicker then
 * uses that launcher with a media type derived from the accept types. The chosen URIs go to
 * whichever callback was set most recently.
 */
package com.alvarel.sdkone.offerwall.utils.images

import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts.PickMultipleVisualMedia
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.alvarel.sdkone.offerwall.FilePickCallback

internal class MediaFilePicker @JvmOverloads constructor(
    private val registry: ActivityResultRegistry,
    private val maxItems: Int = 3
) : DefaultLifecycleObserver {
    /**
     * This is lateinit and is only assigned in onCreate, so calling launchPicker before the owner
     * is created throws UninitializedPropertyAccessException.
     */
    private lateinit var activityResultLauncher: ActivityResultLauncher<PickVisualMediaRequest>
    private var callback: ((List<Uri>) -> Unit)? = null

    fun setCallback(listener: FilePickCallback) {
        this.callback = listener
    }

    fun launchPicker(acceptTypes: Array<String>) {
        val mediaType = if (acceptTypes.contains("video/*") &&
            acceptTypes.contains("image/*")) {
            PickVisualMedia.ImageAndVideo
        } else if (acceptTypes.contains("video/*")) {
            PickVisualMedia.VideoOnly
        } else if (acceptTypes.contains("image/*")) {
            PickVisualMedia.ImageOnly
        } else {
            PickVisualMedia.ImageAndVideo
        }
        val request = PickVisualMediaRequest(mediaType)
        activityResultLauncher.launch(request)
    }

    override fun onCreate(owner: LifecycleOwner) {
        // The callback is read when the result arrives, so one set after registration still
        // receives it, while a null callback drops the URIs; a cancelled pick yields an empty
        // list.
        activityResultLauncher = registry.register("alvarel-offerwall-image-picker", owner,
            PickMultipleVisualMedia(maxItems)
        ) { listOfUri ->
            callback?.invoke(listOfUri)
        }
    }
}
