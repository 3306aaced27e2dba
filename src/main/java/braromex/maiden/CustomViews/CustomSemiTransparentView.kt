/*
 * Builds a compound view that inflates a fixed layout into this ConstraintLayout and shows a
 * title, a value and an image. Each constructor runs init, which inflates the layout and looks up
 * the three children once. setUI then writes into those children, and any child the layout lacks
 * stays null and is skipped.
 */
package braromex.maiden.CustomViews

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import braromex.maiden.R

class CustomSemiTransparentView : ConstraintLayout {

    private var tvTitle: AppCompatTextView? = null
    private var tvValue: AppCompatTextView? = null
    private var ivImage: ImageView? = null

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    /**
     * Before the view is attached, rootView is this view itself, so the inflated children go
     * straight into this layout.
     */
    private fun initControl(context : Context) {
        // Inflate the layout
        inflate(context, R.layout.custom_semi_transparent_view, rootView as ViewGroup)

        // Initialize views from the inflated layout
        tvTitle = findViewById(R.id.tv_title)
        // The value text is shown in the child with id tv_speed.
        tvValue = findViewById(R.id.tv_speed)
        ivImage = findViewById(R.id.iv_image)
    }

    private fun init() {
        /*initializing the control*/
        initControl(context)
    }

    // Function to set the values of the components
    fun setUI(title: String, value: String, imageResource: Int) {
        tvTitle?.text = title
        tvValue?.text = value
        ivImage?.setImageResource(imageResource)
    }
}
