// The view binding of R.layout.activity_splash, which Gradle's view binding would generate.
package com.brilevex.kalyanonline.databinding

import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import com.brilevex.kalyanonline.R

/**
 * Built only through inflate, as the constructor is private.
 */
class ActivitySplashBinding private constructor(val root: FrameLayout, val imageViewSplash: ImageView) {

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivitySplashBinding {
            // Inflated without a parent; the cast needs the layout's root to be a FrameLayout.
            val root = inflater.inflate(R.layout.activity_splash, null, false) as FrameLayout
            // Looks up imageViewSplash once.
            return ActivitySplashBinding(root, root.findViewById(R.id.imageViewSplash))
        }
    }
}
