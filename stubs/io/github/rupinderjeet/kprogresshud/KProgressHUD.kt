// Stand-in for io.github.rupinderjeet:kprogresshud, which the registries here do not serve: a Dialog
// with a progress ring and a label, holding only the members MainActivity calls.
package io.github.rupinderjeet.kprogresshud

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.Window
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

class KProgressHUD private constructor(context: Context) {

    enum class Style { ANNULAR_DETERMINATE }

    private val label = TextView(context).apply { id = android.R.id.message }
    private val dialog = Dialog(context).apply {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(48, 48, 48, 48)
            addView(ProgressBar(context))
            addView(label)
        })
    }

    val isShowing: Boolean get() = dialog.isShowing

    // The one style there is: the platform's progress ring, turning at its own speed.
    fun setStyle(style: Style) = this

    /**
     * The speed is ignored here, unlike KProgressHUD, which scales its spin by it.
     */
    fun setAnimationSpeed(speed: Int) = this

    fun setLabel(text: String) = apply { label.text = text }

    fun setCancellable(cancellable: Boolean) = apply { dialog.setCancelable(cancellable) }

    fun setDimAmount(amount: Float) = apply { dialog.window?.setDimAmount(amount) }

    fun show() = apply { dialog.show() }

    fun dismiss() = dialog.dismiss()

    companion object {
        @JvmStatic
        fun create(context: Context) = KProgressHUD(context)
    }
}
