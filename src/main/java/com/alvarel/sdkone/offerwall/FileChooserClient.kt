/*
 * Lets a WebView's file input open a media picker. onShowFileChooser stores a FilePickCallback in
 * the shared picker and launches it with the page's accept types, and the callback hands the
 * chosen URIs back to the WebView. The picker observes the activity lifecycle from construction
 * on, and is removed as an observer only when a pick returns no URIs.
 */
package com.alvarel.sdkone.offerwall

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.activity.ComponentActivity
import com.alvarel.sdkone.offerwall.utils.images.MediaFilePicker

class FileChooserClient(internal val activity: ComponentActivity) : WebChromeClient() {

    internal val filePicker = MediaFilePicker(activity.activityResultRegistry)

    init {
        activity.lifecycle.addObserver(filePicker)
    }

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?,
    ): Boolean {
        if (fileChooserParams != null && webView != null) {
            filePicker.setCallback(FilePickCallback(filePathCallback, this))
            filePicker.launchPicker(fileChooserParams.acceptTypes)
            return true
        }
        // Returning false means the chooser was not handled here, so filePathCallback is never
        // called.
        return false
    }

}

internal class FilePickCallback(private val callback: ValueCallback<Array<Uri>>?, private val client: FileChooserClient) : (List<Uri>)->Unit {
    override fun invoke(uriList: List<Uri>) {
        if (uriList.isNotEmpty()) {
            callback?.onReceiveValue(uriList.toTypedArray())
            return
        }
        // Stop Listening
        callback?.onReceiveValue(null)
        client.activity.lifecycle.removeObserver(client.filePicker)
    }

}
