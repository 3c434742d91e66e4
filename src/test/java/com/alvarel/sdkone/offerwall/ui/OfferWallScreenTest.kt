/*
 * Drives OfferWallActivity end to end through ScreenHost. Each test inits against the test server
 * and launches, then plays the web engine by calling the shadow web view's client, its
 * evaluated-script callbacks and the JavaScript interface registered as Android. shown() settles
 * the screen by reporting the page finished and running the clock for three seconds. Results are
 * read from the last evaluated script, the listener events ScreenHost records, started intents and
 * toasts.
 */
package com.alvarel.sdkone.offerwall.ui

import android.app.Activity
import android.app.AppOpsManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Process
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.alvarel.sdkone.offerwall.OfferWallJsBridge
import com.alvarel.sdkone.offerwall.R
import com.alvarel.sdkone.offerwall.ScreenHost
import com.example.encrypt.AES
import com.example.encrypt.EncryptionUtils.toMd5
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class OfferWallScreenTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun shown(host: ScreenHost = ScreenHost()) = host.apply {
        launch()
        pageFinished()
        run(3_000)
    }

    /**
     * The bridge is the object the activity added to the web view under the name Android.
     */
    private val ScreenHost.bridge get() = shadowOf(webView).getJavascriptInterface("Android") as OfferWallJsBridge
    private val ScreenHost.lastScript get() = shadowOf(webView).lastEvaluatedJavascript

    @Test
    fun launchShowsTheLoaderThenRevealsThePage() {
        val host = ScreenHost()
        val activity = host.launch()
        // The loaded URL ends with /offerwall because the test server's init answer points
        // offerwall_url there.
        assertTrue(shadowOf(host.webView).lastLoadedUrl.endsWith("/offerwall"))
        assertEquals(android.view.View.VISIBLE, activity.loader.visibility)
        assertTrue(activity.findViewById<AppCompatImageView>(R.id.background).drawable is BitmapDrawable)
        assertTrue(activity.findViewById<AppCompatImageView>(R.id.appicon).drawable is BitmapDrawable)
        // Until the page finishes, the loader is shown and the web view is kept invisible.
        assertEquals(android.view.View.INVISIBLE, host.webView.visibility)

        host.pageFinished()
        host.run(3_000)
        assertEquals(android.view.View.VISIBLE, host.webView.visibility)
        assertEquals(android.view.View.GONE, activity.loader.visibility)
        // After three seconds the loader has reached its portrait end state and been hidden. The
        // page has also been told through a script naming window.onLoaderComplete.
        assertEquals(R.id.portraitEnd, activity.loader.currentState)
        assertTrue(host.lastScript!!.contains("window.onLoaderComplete"))
    }

    @Test
    fun pageEventsReachTheListener() {
        val host = shown()
        host.bridge.offerWallShowed()
        // Each bridge call is followed by a short run, so work it posts on the main looper happens
        // before the next call.
        host.run(100)
        host.bridge.rewardClaimed(5f, "coins", "t1")
        host.run(100)
        host.bridge.closeOfferWall()
        host.run(100)
        // The reward appears through Reward's toString, so the amount shows as 5.0. Closing also
        // finishes the activity.
        assertEquals(listOf("showed", "reward Reward(amount=5.0, currency=coins, token=t1)", "closed"), host.events)
        assertTrue(host.activity.isFinishing)
    }

    @Test
    fun bridgeAnswersTheConfigAndTheApp() {
        val bridge = shown().bridge
        // The key comes from the config, profile-1 from the server's profile answer, and i, coins
        // and c from its app_config.
        assertEquals("good-key", bridge.getAppKey())
        assertEquals("profile-1", bridge.getProfileId())
        assertEquals(listOf("i", "coins", "c"), listOf(bridge.getAppIconUrl(), bridge.getCurrencyName(), bridge.getCurrencyIconUrl()))
        // Without a landscape qualifier the orientation is PORTRAIT.
        assertEquals("PORTRAIT", bridge.getOrientation())
        assertEquals(app.packageName, bridge.getPackageName())
        // The app and the SDK both report 16 and 1.0.5, just in swapped getter order.
        assertEquals(listOf("16", "1.0.5"), listOf(bridge.getAppVersionCode(), bridge.getAppVersionName()))
        assertEquals(listOf("1.0.5", "16"), listOf(bridge.getSDKV(), bridge.getSDKN()))
        assertEquals("OfferWall", bridge.getAppName())
        assertTrue(bridge.getTrackingData().contains("\"android_id\":\"a1b2c3d4e5f60718\""))
    }

    @Test
    fun startedOfferIsNoticedOnlyWhenItsPackageIsInstalled() {
        val host = shown()
        // startOffer opens the offer URL as a VIEW intent through the application context, which
        // is why the intent is read from app rather than the activity.
        host.bridge.startOffer("""{"offer":{"offer_id":12,"android_package_name":"com.offer.app"}}""", "https://offers.example/12")
        val browser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://offers.example/12", browser.dataString)

        // A package-added broadcast for another package changes nothing. Only the offer's own
        // package makes the SDK evaluate offerAppInstalled().
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.other.app")))
        host.run(200)
        assertFalse(host.lastScript!!.contains("offerAppInstalled"))
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.offer.app")))
        host.run(200)
        assertTrue(host.lastScript!!.contains("offerAppInstalled()"))

        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.offer.app"
            applicationInfo = ApplicationInfo().apply { packageName = "com.offer.app" }
        })
        assertTrue(host.bridge.isAppInstalled("com.offer.app"))
        assertFalse(host.bridge.isAppInstalled("com.missing.app"))
        val appOps = app.getSystemService(AppOpsManager::class.java)
        // The usage-stats answer follows the app-op mode for this uid and package: errored reads
        // false, allowed reads true.
        appOps.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_ERRORED)
        assertFalse(host.bridge.isUsageStatsPermissionGranted())
        appOps.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        assertTrue(host.bridge.isUsageStatsPermissionGranted())
        assertFalse(host.bridge.isVPNEnabled())
        host.bridge.showToastMessage("hello")
        assertEquals("hello", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun bothEncryptFormsDecryptUnderTheUserKey() {
        val bridge = shown().bridge
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.signed.app"
            signingInfo = SigningInfo().also { shadowOf(it).setSignatures(arrayOf(Signature("0102"))) }
        })
        // The key string follows the '#id_length_id#' form for id u-1, whose length is 3.
        val key = AES.generateAESKey("#u-1_3_u-1#".toMd5().toMd5().toMd5())
        fun open(text: String) = AES.decrypt(key, AES.decodeDecryptedText(text)!!).decodeToString()

        assertEquals("payload", open(bridge.encrypt("u-1", "payload")))
        // The four-argument form builds a JSON signal from the offer id, the reward id and the
        // installed package's data, then encrypts it. The package is installed with a signature
        // first. The decrypted text doubles as the assertion message, so a mismatch shows it.
        val signal = open(bridge.encrypt("u-1", 7, 3, "com.signed.app"))
        assertTrue(signal, signal.startsWith("""{"offer_id":7,"reward_id":3,"cf":{"as":["""))
    }

    @Test
    fun backUsesThePageThenHistoryThenAsksTwiceBeforeClosing() {
        val host = shown()
        val back = { host.activity.onBackPressedDispatcher.onBackPressed() }
        // Each back press evaluates a script that asks the page first, and answerScript plays the
        // page's reply. When the page answers true, the SDK then calls onSystemBack() on it.
        back()
        assertTrue(host.lastScript!!.contains("window.onSystemBack"))
        host.answerScript("true")
        assertTrue(host.lastScript!!.contains("onSystemBack()"))

        shadowOf(host.webView).setCanGoBack(true)
        back()
        // When the page declines and there is history, the web view goes back exactly once.
        host.answerScript("false")
        assertEquals(1, shadowOf(host.webView).goBackInvocations)

        shadowOf(host.webView).setCanGoBack(false)
        // With no history, the first declined press only shows a toast. A second declined press
        // finishes the activity and reports closed.
        back()
        host.answerScript("false")
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast())
        assertFalse(host.activity.isFinishing)
        back()
        host.answerScript("false")
        host.run(100)
        assertTrue(host.activity.isFinishing)
        assertEquals(listOf("closed"), host.events)
    }

    @Test
    fun fileChooserOpensThePhotoPickerAndHandsOnThePick() {
        val host = shown()
        val picked = mutableListOf<Array<Uri>?>()
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN_MULTIPLE
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent()
        }
        val chooser = shadowOf(host.webView).webChromeClient!!
        // onShowFileChooser returns true and starts an activity for result, whose answer is handed
        // to the page's callback.
        assertTrue(chooser.onShowFileChooser(host.webView, ValueCallback { picked.add(it) }, params))
        val request = shadowOf(host.activity).nextStartedActivityForResult
        val uri = Uri.parse("content://media/picked/1")
        // An OK result with a data URI reaches the callback as a one-element array.
        shadowOf(host.activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
        assertEquals(listOf(uri), picked.single()!!.toList())

        chooser.onShowFileChooser(host.webView, ValueCallback { picked.add(it) }, params)
        val again = shadowOf(host.activity).nextStartedActivityForResult
        // A cancelled pick passes null to the callback.
        shadowOf(host.activity).receiveResult(again.intent, Activity.RESULT_CANCELED, null)
        assertNull(picked.last())
    }

    @Test
    fun mainFrameErrorShowsTheOfflinePage() {
        val host = ScreenHost()
        host.launch()
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("http://offline.example/")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        val error = object : WebResourceError() {
            override fun getErrorCode() = android.webkit.WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "offline"
        }
        // A main-frame host-lookup error makes the client load the bundled no_internet.html asset
        // instead.
        shadowOf(host.webView).webViewClient.onReceivedError(host.webView, request, error)
        assertEquals("file:///android_asset/no_internet.html", shadowOf(host.webView).lastLoadedUrl)
        assertNotNull(app.assets.open("no_internet.html"))
    }

    @Test
    fun pauseAndResumeReachThePage() {
        val host = shown()
        // Pausing first checks that window.owPause exists, and after the page answers true the SDK
        // calls owPause(). Resume follows the same two steps with owResume().
        host.controller.pause()
        assertTrue(host.lastScript!!.contains("window.owPause"))
        host.answerScript("true")
        assertTrue(host.lastScript!!.contains("owPause()"))
        host.controller.resume()
        host.answerScript("true")
        assertTrue(host.lastScript!!.contains("owResume()"))
    }

    /**
     * The land qualifier starts the screen in landscape. The activity then locks landscape, the
     * loader ends at landscapeEnd and the bridge reports LANDSCAPE.
     */
    @Test
    @Config(qualifiers = "land")
    fun landscapeStartLocksLandscapeAndEndsThere() {
        val host = shown()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.activity.requestedOrientation)
        assertEquals(R.id.landscapeEnd, host.activity.loader.currentState)
        assertEquals("LANDSCAPE", host.bridge.getOrientation())
    }

    @Test
    fun loaderImagesComeFromTheConfiguredBitmaps() {
        val bitmap = android.graphics.Bitmap.createBitmap(4, 3, android.graphics.Bitmap.Config.ARGB_8888)
        // A background bitmap and fullscreen mode are set through the builder. ScreenHost destroys
        // before init, so this init uses them.
        val host = shown(ScreenHost { it.setLoaderBackgroundBitmap(bitmap).setFullscreenEnabled(true) })
        val window = host.activity.window
        val bars = WindowCompat.getInsetsController(window, window.decorView)
        // In fullscreen, the system bars stay reachable by a swipe as transient bars.
        assertEquals(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, bars.systemBarsBehavior)
        val client = shadowOf(host.webView).webViewClient
        fun request(url: String) = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = false
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // The page's request for the loader background is answered from the configured bitmap,
        // encoded as PNG. The decoded width of 4 matches the 4 by 3 bitmap.
        val bg = client.shouldInterceptRequest(host.webView, request("https://cdn.example/loader-bg.png"))!!
        assertEquals("image/png", bg.mimeType)
        assertEquals(4, BitmapFactory.decodeStream(bg.data).width)
    }
}
