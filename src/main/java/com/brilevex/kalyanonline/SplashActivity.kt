/*
 * Plays two view animations in sequence on the splash image, then opens MainActivity. When the
 * fade-in ends, its listener starts the second animation, which is loaded from R.anim.fade_out and
 * held in zoomIn. When that one ends, its listener launches MainActivity and finishes the splash
 * so Back does not return to it.
 */
package com.brilevex.kalyanonline

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.appcompat.app.AppCompatActivity
import com.brilevex.kalyanonline.databinding.ActivitySplashBinding

class SplashActivity : AppCompatActivity() {

    /**
     * Inflated on first access in setContentView below, once layoutInflater is available.
     */
    private val binding by lazy { ActivitySplashBinding.inflate(layoutInflater) }
    @SuppressLint("CustomSplashScreen")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        val fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in)
        val zoomIn = AnimationUtils.loadAnimation(this, R.anim.fade_out)
        fadeIn.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                binding.imageViewSplash.startAnimation(zoomIn)
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }
        })
        zoomIn.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                startActivity(Intent(this@SplashActivity,MainActivity::class.java))
                finish()
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }
        })
        // Both listeners are attached before this call, so neither end callback is missed.
        binding.imageViewSplash.startAnimation(fadeIn)
    }
}
