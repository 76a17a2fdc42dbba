/*
 * Installs one of two delegate types, chosen by API level, before the base React activity is
 * created, and handles back presses so that on Android 11 and lower the task is moved to the
 * background instead of being finished.
 */
package com.mirenia.app

import android.os.Build
import android.os.Bundle
import android.view.View

import com.facebook.react.bridge.ReactMarker

import unnamed.BaseReactActivity
import unnamed.ContentPreDrawListener
import unnamed.ExitAnimationCallback
import unnamed.SplashScreenApi31
import unnamed.SplashScreenCompat
import unnamed.SplashScreenController

class MainActivity : BaseReactActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // API 31 (S) and above get SplashScreenApi31; anything lower gets SplashScreenCompat.
        val delegate = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            SplashScreenApi31(this)
        } else {
            SplashScreenCompat(this)
        }
        // The delegate is installed, and the marker, pre-draw and exit listeners are registered,
        // before super.onCreate runs.
        delegate.install()
        ReactMarker.addListener(SplashScreenController.markerListener)

        val content = findViewById<View>(android.R.id.content)
        content.viewTreeObserver.addOnPreDrawListener(ContentPreDrawListener(3, content))
        delegate.setExitListener(ExitAnimationCallback(22))

        // Saved state is not passed on, so the activity always starts fresh.
        super.onCreate(null)
    }

    override fun handleDefaultBackPress() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            // On Android 11 and lower, move the task to the back instead of finishing the root activity
            if (!moveTaskToBack(false)) {
                // For non-root activities, use the default implementation to finish them
                super.handleDefaultBackPress()
            }
            return
        } else {
            // On Android 12 and higher the base implementation handles the press unchanged.
            super.handleDefaultBackPress()
        }
    }
}
