/*
 * Draws a white filled polygon on top of whatever the base View draws. The polygon is rebuilt from
 * the view's current width and height on every draw pass, so it follows any resize.
 */
package braromex.maiden.CustomViews

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.util.AttributeSet
import android.view.View

class DeviceCalibrationDirectiveBox : View {
    var mInnerPaint: Paint? = null
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        init()
    }

    private fun init(){
        mInnerPaint = Paint();
        if(mInnerPaint != null){
            mInnerPaint!!.setColor(Color.WHITE)
            mInnerPaint!!.style = Paint.Style.FILL
        }
    }
    /**
     * Example with width 300 and height 90: height*2/3 is 60 by integer division, which gives the
     * points (0,0), (0,60), (60,120), (300,120) and (300,0). The outline runs down the left edge,
     * turns diagonally at 45 degrees, runs across to the right edge and goes back up, with its
     * bottom edge at 4/3 of the height.
     */
    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        val path = Path();
        val p0 = Point(0,0);
        val p1 = Point(p0.x,p0.y+height*2/3);
        val p2 = Point(p1.x+height*2/3, p1.y+height*2/3);
        val p3 = Point(p0.x+width,p2.y);
        val p4 = Point(p3.x,p0.y);

        path.moveTo(p0);
        path.lineTo(p1);
        path.lineTo(p2);
        path.lineTo(p3);
        path.lineTo(p4);

        // The FILL style closes the open path, joining p4 back to p0.
        if(mInnerPaint != null){
            canvas.drawPath(path, mInnerPaint!!)
        }
    }



}

// Path helpers taking integer points
fun Path.moveTo(point: Point) {
    moveTo(point.x.toFloat(), point.y.toFloat())
}

fun Path.lineTo(point: Point) {
    lineTo(point.x.toFloat(), point.y.toFloat())
}
