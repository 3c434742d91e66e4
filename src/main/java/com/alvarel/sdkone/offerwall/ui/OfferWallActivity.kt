/*
 * Shows a web offer wall behind an animated loader. IntentLauncher starts the activity with the
 * config and the click timestamp as extras. onCreate hands the intent to the view model, locks the
 * current orientation, fills the loader images and starts the icon animation. It then wires the
 * web view, the "Android" bridge, back-press handling and a package-added receiver. Content is
 * revealed only once animationDone (set when the icon animation ends) and webLoaded (set through
 * markWebLoaded) are both true. The companion's static methods expose this state to helper classes
 * that hold the activity.
 */
package com.alvarel.sdkone.offerwall.ui

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.graphics.drawable.toBitmap
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.Observer
import com.alvarel.sdkone.offerwall.AppInstalledTracker
import com.alvarel.sdkone.offerwall.BackPressCallback
import com.alvarel.sdkone.offerwall.FileChooserClient
import com.alvarel.sdkone.offerwall.OfferWallActiveTracker
import com.alvarel.sdkone.offerwall.OfferWallBitmaps
import com.alvarel.sdkone.offerwall.OfferWallJsBridge
import com.alvarel.sdkone.offerwall.OfferWallActivityCallbacks
import com.alvarel.sdkone.offerwall.OfferWallManager
import com.alvarel.sdkone.offerwall.OfferWallReceiver
import com.alvarel.sdkone.offerwall.OfferWallWebViewClient
import com.alvarel.sdkone.offerwall.OfferwallViewModel
import com.alvarel.sdkone.offerwall.R
import com.alvarel.sdkone.offerwall.SdkLogger
import com.alvarel.sdkone.offerwall.models.OfferWallConfigData
import com.alvarel.sdkone.offerwall.models.OfferWallEvents
import com.alvarel.sdkone.offerwall.models.Orientation
import com.alvarel.sdkone.offerwall.ui.webview.CustomWebView

/**
 * @suppress
 */
class OfferWallActivity : AppCompatActivity() {
    /**
     * Set in onCreate and cleared in onDestroy; while it is non-null a receiver is registered with
     * this activity.
     */
    private var packageReceiver: OfferWallReceiver? = null
    /**
     * The lookup is deferred until first use, so it must happen after setContentView in onCreate;
     * the lazy delegate caches the first result.
     */
    private val webViewLazy = lazy { findViewById<CustomWebView>(R.id.webView) }

    /**
     * @suppress
     */
    object IntentLauncher {
        /**
         * Puts both values under these extra keys; onCreate passes the whole intent to
         * viewModel.readLaunchIntent.
         */
        internal fun start(
            context: Context,
            offerWallConfigData: OfferWallConfigData,
            clickTimestampMillis: Long
        ) {
            val intent = Intent(context, OfferWallActivity::class.java).apply {
                putExtra("offer_wall_config_data", offerWallConfigData)
                putExtra("offer_wall_launch_clicked_timestamp", clickTimestampMillis)
            }
            context.startActivity(intent)
        }
    }

    /**
     * The cast requires the loader view in the layout to be a MotionLayout, or first access throws
     * ClassCastException.
     */
    private val loaderLazy = lazy { findViewById<View>(R.id.loader) as MotionLayout }
    val loader by loaderLazy

    private val appIconLazy = lazy { findViewById<View>(R.id.appicon) }

    private val progressLazy = lazy { findViewById<View>(R.id.progress_circular) as ProgressBar }


    /**
     * Constructed directly rather than through a ViewModelProvider, so each activity instance,
     * including one recreated by the system, gets a fresh view model.
     */
    private val viewModelLazy = lazy { OfferwallViewModel() }
    val viewModel by viewModelLazy

    fun getViewModelOf() = viewModel

    internal fun getWebViewOf() = webViewLazy.value

    fun setBackPressedOnce(pressed: Boolean) {
        backPressedOnce = pressed
    }

    /**
     * Static forwarders let code outside this class read and set its internal flags and call its
     * methods on a given activity instance.
     */
    companion object {
        @JvmStatic
        fun getViewModelOf(activity: OfferWallActivity) = activity.viewModel

        @JvmStatic
        internal fun getWebViewOf(activity: OfferWallActivity) = activity.getWebViewOf()

        @JvmStatic
        fun setBackPressedOnce(activity: OfferWallActivity, pressed: Boolean) = activity.setBackPressedOnce(pressed)

        @JvmStatic
        fun isBackPressedOnce(activity: OfferWallActivity) = activity.backPressedOnce

        @JvmStatic
        fun closeOfferWall(activity: OfferWallActivity) = activity.closeOfferWall()

        /**
         * Only sets the flag; the caller must then call tryShowContent, because nothing here
         * re-checks the reveal condition afterwards.
         */
        @JvmStatic
        fun markWebLoaded(activity: OfferWallActivity) {
            activity.webLoaded = true
        }

        @JvmStatic
        fun tryShowContent(activity: OfferWallActivity) = activity.showContentIfReady()

        @JvmStatic
        fun isTransitionCompleted(activity: OfferWallActivity) = activity.transitionCompleted

        @JvmStatic
        fun markTransitionCompleted(activity: OfferWallActivity) {
            activity.transitionCompleted = true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.alvarel_offerwall_android_activity_offer_wall)

        // The intent reaches the view model before viewModel.config is changed or read below.
        viewModel.readLaunchIntent(intent)

        // The orientation at creation is stored and then locked. For example, if the device is
        // held sideways, LANDSCAPE is saved, and showContentIfReady later transitions to
        // landscapeEnd.
        when (this.resources.configuration.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                viewModel.config.orientation = Orientation.LANDSCAPE

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            }
            else -> {
                viewModel.config.orientation = Orientation.PORTRAIT

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            }
        }

        // The observer is bound to this activity's lifecycle, so it stops receiving updates once
        // the activity is destroyed.
        viewModel.installedPackageLiveData.observe(
            this,
            Observer(AppInstalledTracker(this@OfferWallActivity, viewModel))
        )

        loader.let { loader ->
            val background: AppCompatImageView = loader.findViewById(R.id.background)
            val appIcon: AppCompatImageView = loader.findViewById(R.id.appicon)

            // The fallbacks are the default_bg drawable for the background and the application's
            // icon for the app icon; either becomes null if its drawable cannot be loaded.
            val defaultBitmap =
                AppCompatResources.getDrawable(this, R.drawable.default_bg)?.toBitmap()
            val defaultAppIconBitmap = AppCompatResources.getDrawable(
                this, applicationContext.applicationInfo.icon
            )?.toBitmap()

            background.setImageBitmap(OfferWallBitmaps.loaderBitmap ?: defaultBitmap)
            appIcon.setImageBitmap(OfferWallBitmaps.backgroundBitmap ?: defaultAppIconBitmap)

            // Starts the 1.5 s animation whose end sets animationDone.
            animateAppIcon()
        }

        val offerWallUrl = viewModel.getOfferWallUrl()
        SdkLogger.logVerbose(SdkLogger.getSimpleClassName(this), "Offer wall URL: $offerWallUrl")

        webViewLazy.value.let { webView ->
            jsBridge = OfferWallJsBridge(this@OfferWallActivity, viewModel.config)
            jsBridge.attachOfferWallInternalListener(
                OfferWallActivityCallbacks(this@OfferWallActivity)
            )

            webView.webViewClient =
                OfferWallWebViewClient(webView.context, OfferWallActiveTracker(this@OfferWallActivity))
            webView.webChromeClient = FileChooserClient(this@OfferWallActivity)

            // The interface is added before loadUrl so that the page can reach it as Android on
            // its first load.
            webView.addJavascriptInterface(jsBridge, "Android")
            webView.loadUrl(offerWallUrl)
        }


        onBackPressedDispatcher.addCallback(BackPressCallback(this@OfferWallActivity))

        // Drops any earlier registration before registering again, so at most one receiver is
        // registered at a time.
        packageReceiver?.let {
            unregisterReceiver(it)
            packageReceiver = null
        }

        val packageReceiver = OfferWallReceiver(this@OfferWallActivity)
        this.packageReceiver = packageReceiver
        // The package data scheme is required because PACKAGE_ADDED broadcasts carry package:
        // URIs; without it the filter would match none of them.
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_PACKAGE_ADDED)
            addDataScheme("package")
        }
        registerReceiver(packageReceiver, filter)
    }

    override fun onDestroy() {
        super.onDestroy()

        packageReceiver?.let {
            unregisterReceiver(it)
            packageReceiver = null
        }
    }

    override fun onPause() {
        super.onPause()

        // Forwards the activity's pause to the web view, and onResume forwards the resume.
        webViewLazy.value.pause()
    }



    override fun onResume() {
        super.onResume()
        webViewLazy.value.resume()
    }

    /**
     * Reapplies the window mode on every start. With isFullscreen true, content is drawn under the
     * system bars, the bars are hidden and come back briefly on swipe, and the cutout mode is
     * NEVER. With false, the window fits the system windows, the bars are shown, and the cutout
     * mode is the default.
     */
    override fun onStart() {
        super.onStart()
        val fullscreen = viewModel.config.isFullscreen

        val window = this@OfferWallActivity.window
        if (window != null) {
            WindowCompat.setDecorFitsSystemWindows(window, !fullscreen)
            WindowCompat.getInsetsController(window, window.decorView).apply {
                systemBarsBehavior = if (fullscreen) {
                    WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                } else {
                    WindowInsetsControllerCompat.BEHAVIOR_DEFAULT
                }
                // systemBars() covers both the status bar and the navigation bar.
                val statusBars = WindowInsetsCompat.Type.systemBars()
                if (fullscreen) {
                    hide(statusBars)
                } else {
                    show(statusBars)
                }
            }
            // The display-cutout attribute exists only from API 28.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                window.attributes.layoutInDisplayCutoutMode = if (fullscreen) {
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER
                } else {
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT
                }
            }
        }
    }

    /**
     * The two reveal gates. Either may become true first, because each path calls
     * showContentIfReady after setting its own flag.
     */
    internal var animationDone = false
    internal var webLoaded = false
    private lateinit var jsBridge: OfferWallJsBridge

    /**
     * Scales the icon from 2/3 to full size over 1500 ms, a 1.5× growth. At the end it sets the
     * scale to exactly 1.0, marks the animation done, shows the spinner if the page has not loaded
     * yet, and tries to reveal the content.
     */
    private fun animateAppIcon() {
        appIconLazy.value.apply {
            scaleX = 0.6666667f
            scaleY = 0.6666667f
        }
        findViewById<View>(R.id.appicon).apply {
            animate()
                .scaleX(1.0f)
                .scaleY(1.0f)
                .setDuration(1500L)
                .withEndAction {
                    appIconLazy.value.apply {
                        scaleX = 1.0f
                        scaleY = 1.0f
                    }
                    animationDone = true
                    if (!webLoaded) {
                        progressLazy.value.visibility = View.VISIBLE
                    }
                    showContentIfReady()
                }
                .start()
        }
    }

    /**
     * Kept for outside callers through the companion accessors; no code in this class reads either
     * flag.
     */
    internal var transitionCompleted = false
    internal var backPressedOnce = false

    /**
     * Does nothing until both flags are true. It then shows the web view, hides the spinner, and
     * starts the loader transition with a listener attached.
     */
    internal fun showContentIfReady() {
        if (webLoaded && animationDone) {
            webViewLazy.value.visibility = View.VISIBLE
            progressLazy.value.visibility = View.GONE
            loader.addTransitionListener(object : MotionLayout.TransitionListener {
                override fun onTransitionStarted(
                    motionLayout: MotionLayout?, startId: Int, endId: Int
                ) {
                }

                override fun onTransitionChange(
                    motionLayout: MotionLayout?, startId: Int, endId: Int, progress: Float
                ) {
                }

                // Rechecks both flags, hides the loader, and asks CustomWebView.callScript to run
                // onLoaderComplete() in the page.
                override fun onTransitionCompleted(motionLayout: MotionLayout?, currentId: Int) {
                    if (webLoaded && animationDone) {
                        loader.visibility = View.GONE
                        CustomWebView.callScript(webViewLazy.value, "onLoaderComplete", "onLoaderComplete()")
                    }
                }

                override fun onTransitionTrigger(
                    motionLayout: MotionLayout?, triggerId: Int, positive: Boolean, progress: Float
                ) {

                }
            })
            // Picks the end state that matches the orientation stored in onCreate. Any other
            // orientation value starts no transition, so the listener never fires and the loader
            // stays visible.
            when (viewModel.config.orientation) {
                Orientation.LANDSCAPE -> {
                    loader.transitionToState(R.id.landscapeEnd)
                }
                Orientation.PORTRAIT -> {
                    loader.transitionToState(R.id.portraitEnd)
                }
                else -> {}
            }
        }
    }

    /**
     * finish only schedules the activity's teardown, so the Closed event is still posted after it.
     */
    internal fun closeOfferWall() {
        finish()
        OfferWallManager.OfferWallEventPublisher.postEvent(OfferWallEvents.Closed)
    }
}
