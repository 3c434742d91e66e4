/*
 * A WebView that turns on JavaScript and DOM storage and builds an OfferWebViewBridge around
 * itself when it is constructed. It controls the page by running script. Pause and resume go
 * through callScript, which first asks the page whether the named function exists on window and
 * runs the command only when the answer is "true". Back presses call onSystemBack() directly,
 * without that check.
 */
package com.alvarel.sdkone.offerwall.ui.webview

import android.content.Context
import android.util.AttributeSet
import android.webkit.ValueCallback
import android.webkit.WebView
import com.alvarel.sdkone.offerwall.OfferWebViewBridge
import com.alvarel.sdkone.offerwall.SdkLogger

internal class CustomWebView(
    context: Context,
    attrs: AttributeSet
) : WebView(context, attrs) {
    /**
     * Assigned once in init with this view, so the bridge exists from construction onward and is
     * never replaced.
     */
    val bridge: OfferWebViewBridge

    init {
        bridge = OfferWebViewBridge(this)
        with(settings) {
            javaScriptEnabled = true
            domStorageEnabled = true
        }
        // setWebContentsDebuggingEnabled is static, so turning it on here affects every WebView in
        // the process, not only this one.
        if (SdkLogger.debugEnabled) {
            setWebContentsDebuggingEnabled(true)
        }
    }

    companion object {
        @JvmStatic
        fun handleSystemBack(view: CustomWebView) {
            view.evaluateCommand(null, "onSystemBack()")
        }

        @JvmStatic
        fun callScript(view: CustomWebView, functionName: String, command: String) {
            view.checkFunctionExists({
                isDefined ->
                if (isDefined == "true") {
                    view.evaluateCommand(null, command)
                }
            }, functionName)
        }
    }

    fun pause() {
        callScript(this, "owPause", "owPause()")
    }

    fun resume() {
        callScript(this, "owResume", "owResume()")
    }

    fun checkFunctionExists(function: (String) -> Unit, functionName: String) {
        // The test uses the truthiness of window.$functionName, so a property that exists but
        // holds a falsy value also counts as missing.
        evaluateJavascript("(function() { if(window.$functionName){return true; }else{return false;}})();",
            function)
    }

    @Suppress("SameParameterValue")
    fun evaluateCommand(
        function: ((String) -> Unit)?,
        command: String
    ) {
        // The immediately invoked wrapper makes the command's value the script result, e.g.
        // "owPause()" becomes "(function() { return owPause(); })();".
        val commandToEvaluate = "(function() { return $command; })();"
        if (function != null) {
            evaluateJavascript(
                commandToEvaluate,
                ValueCallback<String> {
                        s -> function(s)
                })
        } else {
            evaluateJavascript(
                commandToEvaluate,
                null)
        }
    }

    override fun loadUrl(url: String, additionalHttpHeaders: MutableMap<String, String>) {
        super.loadUrl(url, additionalHttpHeaders)
    }


}
