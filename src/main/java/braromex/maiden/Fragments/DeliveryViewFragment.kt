/*
 * Shows a cricket delivery in a Viro 3D scene, with speed, spin and swing panels laid over it.
 * onCreate builds the ViroViewScene, and the scene is built only after Viro reports a successful
 * startup: create3DScene reads the delivery list from the activity intent, adds the orbiting
 * camera, the lights and the touch handling, then setupPitch adds the pitch strip and the length
 * regions and hides the fragment. Callers then draw and animate a ball track, or switch between
 * the track, a 3D pitch map and the stadium by changing node opacity. One-finger drags orbit the
 * camera and two-finger pinches change its field of view, but only while allowCameraControl is
 * true.
 */
package braromex.maiden.Fragments

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets

import androidx.core.content.ContextCompat
import androidx.core.view.GestureDetectorCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment

import com.viro.core.AmbientLight
import com.viro.core.Material
import com.viro.core.Node
import com.viro.core.OmniLight
import com.viro.core.Polyline
import com.viro.core.Quad
import com.viro.core.Scene
import com.viro.core.Vector
import com.viro.core.ViroViewScene

import braromex.maiden.CustomNodes.BallNode
import braromex.maiden.CustomNodes.OCViewingPerspectiveDouble
import braromex.maiden.CustomNodes.OrbitingCameraNode
import braromex.maiden.CustomNodes.PitchNode
import braromex.maiden.CustomNodes.StadiumCamera
import braromex.maiden.CustomViews.CustomSemiTransparentView
import braromex.maiden.R
import braromex.maiden.Services.SequenceAnimation
import braromex.maiden.models.BallTrack
import braromex.maiden.models.DeliveryDetails

import kotlin.math.PI

class DeliveryViewFragment : Fragment() {

    /**
     * Set only on the 32-bit path of onCreateView; the 64-bit path leaves it null.
     */
    protected var mView: View? = null
    /**
     * Created in onCreate, so every lifecycle callback and setActiveCamera need onCreate to have
     * run first.
     */
    private lateinit var mViroView: ViroViewScene
    private var rootNode: Node? = null
    private var activeCamera: StadiumCamera? = null
    private var pitchOrbitCamera: OrbitingCameraNode? = null
    /**
     * Parent of the length-region quads and of the ball-marker container, so its opacity shows or
     * hides the whole pitch map at once.
     */
    private var threeDPitchMapBaseNode: Node? = null
    private var threeDPitchMapBallNodes: Node? = null

    private var tubeNode: Node? = null
    private var ballNode: BallNode? = null
    private var pitchNode: PitchNode? = null
    private var wicketToWicketNode: Node? = null


    private lateinit var speedView: CustomSemiTransparentView
    private lateinit var spinView: CustomSemiTransparentView
    private lateinit var swingView: CustomSemiTransparentView
    /**
     * Filled from the activity's intent extras in create3DScene; it stays null when the intent has
     * no extras.
     */
    private var deliveryDetailList: ArrayList<DeliveryDetails>? = null

    /**
     * Index into deliveryDetailList; ArrayList.get throws on an index outside the list instead of
     * returning null.
     */
    private var selectedIndex = 0
    /**
     * Starting z distance of the orbit camera from the scene origin.
     */
    private val pitchZFar = 10f


    private var gestureDetector: GestureDetectorCompat? = null
    private var scaleDetector: ScaleGestureDetector? = null

    /**
     * One instance serves every setupBallTrack call.
     */
    private val sequenceAnimation = SequenceAnimation()
    /**
     * Compared with MotionEvent.pointerCount in the touch listener; a touch with three or more
     * fingers reaches neither detector.
     */
    val fingersNeededToPan = 1
    val fingersNeededToZoom = 2

    /**
     * Passing null clears the field but leaves the view's previous point of view in place.
     */
    private fun setActiveCamera(value: StadiumCamera?) {
        activeCamera = value
        value?.let {
            mViroView.setPointOfView(it.cameraNode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        gestureDetector = GestureDetectorCompat(activity?.applicationContext, StadiumSceneGestureListener())
        scaleDetector = activity?.applicationContext?.let { ScaleGestureDetector(it, StadiumSceneScaleGestureListener()) }
        // Turning off quick scale stops a double-tap-and-drag from being read as a zoom, which
        // leaves double taps to onDoubleTap.
        scaleDetector?.setQuickScaleEnabled(false)
        // The scene is built only from onSuccess; on failure the error is just logged and the
        // scene nodes stay null.
        mViroView = ViroViewScene(context, object : ViroViewScene.StartupListener {
            override fun onSuccess() {
                create3DScene()
            }

            override fun onFailure(error: ViroViewScene.StartupError, errorMessage: String) {
                Log.d("DeliveryViewFragment", "Error initializing ViroViewScene")
            }
        })
        mViroView.setBackgroundColor(Color.TRANSPARENT)
    }

    override fun onStart() {
        super.onStart()
        // Activate (start) Viro in onStart.
        mViroView.onActivityStarted(requireActivity())
    }

    override fun onPause() {
        super.onPause()
        // Deactivate (pause) Viro when the activity is paused.
        mViroView.onActivityPaused(requireActivity())
    }

    override fun onResume() {
        super.onResume()
        // Resume Viro onResume.
        mViroView.onActivityResumed(requireActivity())
    }

    override fun onStop() {
        super.onStop()
        // Stop Viro when the activity is stopped.
        mViroView.onActivityStopped(requireActivity())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Destroy Viro View when the activity is destroyed.

        mViroView.onActivityDestroyed(requireActivity())
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Handle 32 bits vs 64 bits
        if (Build.SUPPORTED_64_BIT_ABIS.isNotEmpty()) { // Running on a 64 bits device
            // Because a root is given, inflate attaches the layout to mViroView and returns
            // mViroView itself, so the overlay panels sit on top of the Viro view.
            val returnView = inflater.inflate(R.layout.fragment_delivery_view, mViroView)
            speedView = returnView.findViewById(R.id.speed_view)
            spinView = returnView.findViewById(R.id.spin_view)
            swingView = returnView.findViewById(R.id.swing_view)
            return returnView
        }

        // Running on a 32 bits device
        val returnView = inflater.inflate(
            R.layout.fragment_delivery_view,
            container,
            false
        )
        mView = returnView
        speedView = returnView.findViewById(R.id.speed_view)
        spinView = returnView.findViewById(R.id.spin_view)
        swingView = returnView.findViewById(R.id.swing_view)

        return returnView
    }

    /**
     * API 33 and above use the typed overload; older versions fall back to the untyped call, and
     * the reified T supplies the class.
     */
    inline fun <reified T: Parcelable> Bundle.parcelableArrayList(key: String) =
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getParcelableArrayList(key, T::class.java)
        } else {
            getParcelableArrayList(key)
        }

    private fun create3DScene() {
        this.activity?.intent?.extras?.let { bundle ->
            deliveryDetailList = bundle.parcelableArrayList<DeliveryDetails>("DELIVERY_INFO")
            // getInt returns 0 when the key is missing, so the first delivery is chosen by
            // default.
            selectedIndex =  bundle.getInt("SELECTED_INDEX")
        }

        val scene = Scene()
        rootNode = scene.rootNode
        // Add all viro content here.
        threeDPitchMapBaseNode = Node()
        rootNode?.addChildNode(threeDPitchMapBaseNode)
        threeDPitchMapBallNodes = Node()
        threeDPitchMapBaseNode?.addChildNode(threeDPitchMapBallNodes)
        pitchOrbitCamera = OrbitingCameraNode()
        // Pulls the camera back along z so that it looks at the origin from pitchZFar away.
        pitchOrbitCamera?.cameraNode?.camera?.position?.z = pitchZFar
        rootNode?.addChildNode(pitchOrbitCamera)
        setActiveCamera(pitchOrbitCamera)



        // Two white lights at equal height, one at each end of the pitch (z = -20 and z = 20),
        // plus an ambient fill.
        val light =  OmniLight()
        light.color = Color.WHITE.toLong()
        light.position = Vector(0.0, 10.0, -20.0)
        light.attenuationStartDistance = 0f
        light.attenuationEndDistance = 0f
        light.intensity = 1000f
        rootNode?.addLight(light)

        val light2 =  OmniLight()
        light2.color = Color.WHITE.toLong()
        light2.position = Vector(0.0, 10.0, 20.0)
        light2.attenuationStartDistance = 0f
        light2.attenuationEndDistance = 0f
        light2.intensity = 1000f
        rootNode?.addLight(light2)

        val ambientLight =  AmbientLight(Color.LTGRAY.toLong(), 3200f)
        rootNode?.addLight(ambientLight)


        mViroView.scene = scene
        mViroView.debug = true
        mViroView.setOnTouchListener { view, motionEvent ->
            if (motionEvent?.action == MotionEvent.ACTION_UP) {
                if (tubeNode != null)
                    allowCameraControl = true
            }

            if (motionEvent.pointerCount == fingersNeededToPan && allowCameraControl) {
                Log.d("DeliveryViewFragment", "one finger")
                gestureDetector?.onTouchEvent(motionEvent)
            } else if (motionEvent.pointerCount == fingersNeededToZoom && allowCameraControl) {
                Log.d("DeliveryViewFragment", "two finger")
                scaleDetector?.onTouchEvent(motionEvent)
            }

            // The listener returns only the view's own handling result; the detectors' return
            // values are ignored.
            view?.onTouchEvent(motionEvent) == true
        }


        // Runs last so that the orbit camera exists when setupPitch applies the calibration.
        setupPitch()
    }

    fun setupPitch() {
        // The !! throws if the Viro context is null.
        pitchNode = mViroView.viroContext?.let { PitchNode(it) }!!
        // A strip 0.229 wide and 20.1 long. Rotating it by -1.5708 rad (-π/2 about x) lays it
        // flat, and y = 0.006 lifts it just above the pitch surface.
        val pitchQuad = Quad( 0.229f, 20.1f)

        val material = Material()
        material.diffuseColor = ContextCompat.getColor(mViroView.context, R.color.purple)
        material.transparencyMode = Material.TransparencyMode.A_ONE
        material.lightingModel = Material.LightingModel.PHONG
        material.blendMode = Material.BlendMode.ALPHA
        pitchQuad.materials = listOf(material)

        wicketToWicketNode = Node()
        wicketToWicketNode?.geometry = pitchQuad
        wicketToWicketNode?.rotation = Vector(-1.5708f, 0f, 0f)
        wicketToWicketNode?.position = Vector(0f, 0.006f, 0f)

        // The strip hangs under pitchNode, which is not put into the scene here; setupBallTrack
        // attaches it.
        pitchNode?.addChildNode(wicketToWicketNode)


        // Calibration is applied only when the selected delivery carries one.
        deliveryDetailList?.get(selectedIndex)?.cameraCalibration?.let {
            setCameraCalibration(Vector(it.positionArray), Vector(it.rotationEulerArray), it.fovy)
        }

        configure3DPitchMap()
        // The fragment is hidden as soon as its scene has been built.
        parentFragmentManager.beginTransaction().hide(this@DeliveryViewFragment).commit()
    }

    fun setPropsFor(ballTrack: BallTrack) {
        // The panels are assigned in onCreateView, so a call made before the view exists does
        // nothing. The spin and swing icons are picked by direction.
        if (this::speedView.isInitialized) {
            speedView.visibility = View.VISIBLE
            spinView.visibility = View.VISIBLE
            swingView.visibility = View.VISIBLE
            speedView.setUI(getString(R.string.speed), ballTrack.formattedSpeed(), R.drawable.speed)
            spinView.setUI(getString(R.string.spin), ballTrack.formattedSpin(), if(ballTrack.isSpinningRight()) R.drawable.swing_right else R.drawable.swing_left)
            swingView.setUI(getString(R.string.swing), ballTrack.formattedSwing(), if(ballTrack.isSwingingRight()) R.drawable.swing_right else R.drawable.swing_left)
        }
    }

    fun setCameraCalibration(position: Vector, rotation: Vector, fieldOfView: Float) {

        // The default perspective looks at the origin with the calibrated field of view, so a
        // double-tap reset returns to that field of view.
        pitchOrbitCamera?.defaultViewingPerspective = OCViewingPerspectiveDouble(Vector(0.0, 0.0, 0.0), fieldOfView)
        pitchOrbitCamera?.calibrateCamera(position, rotation, fieldOfView)
    }

    fun resetToOriginalView() {
        // Zeroes only the orbit rotation; the field of view set by pinching is kept.
        pitchOrbitCamera?.rotation = Vector(0.0, 0.0, 0.0)
    }

    /**
     * Detaches the tube and the ball. The ballNode reference is kept, so the pitch-map toggles can
     * still set its opacity.
     */
    fun removeBallTrack() {
        if (tubeNode != null) {
            tubeNode?.removeFromParentNode()
            tubeNode = null
        }
        if (ballNode != null) {
            ballNode?.visible = false
            ballNode?.removeFromParentNode()
        }
    }

    fun setupBallTrack(ballTrack: BallTrack, delayed: Boolean = false, trailingBallTrack: Boolean = false, completionCallback: (()-> Unit)? = null) {
        val points = ArrayList<Vector>()
        val animInterval = 2.0
        // Length of each segment between sampled points, in seconds. With minFrameIdx 0 and
        // maxFrameIdx 40: 0.5 × 2 / 40 = 0.025 s, which is 25 ms.
        val animationDuration = 0.5 * animInterval / (ballTrack.maxFrameIdx - ballTrack.minFrameIdx)

        ballTrack.getBounceTime()?.let {
            if (ballTrack.maxFrameIdx != 0.0) {
                // Sample positions on a grid aligned to the bounce time
                var t2 = (it + ((ballTrack.minFrameIdx - it) / animInterval).toInt() * animInterval)

                while (t2 <= ballTrack.maxFrameIdx) {
                    ballTrack.getPositionAtTime(t2.toFloat())?.let { pos ->
                        points.add(pos)
                    }
                    t2 += animInterval
                }
            }
        }

        // Removing the old tube first means only one track is drawn at a time.
        if (tubeNode != null) {
            tubeNode!!.removeFromParentNode()
            tubeNode = null
        }

        // Red tube of thickness 0.08 through the sampled points.
        val tube = Polyline(points, 0.08f)
        val material = Material()
        material.diffuseColor = Color.RED
        material.transparencyMode = Material.TransparencyMode.A_ONE
        material.lightingModel = Material.LightingModel.PHONG
        material.blendMode = Material.BlendMode.ALPHA
        tube.materials = listOf(material)


        tubeNode = Node()
        tubeNode?.geometry = tube
        rootNode?.addChildNode(tubeNode)

        // A fresh BallNode replaces the previous one on every call.
        if (ballNode != null) {
            ballNode?.visible = false
            ballNode?.removeFromParentNode()
        }

        ballNode = BallNode()
        // A track with no bounceTime, a maxFrameIdx of 0, or no resolvable positions leaves points
        // empty: its ball is hidden.
        ballNode!!.visible = points.isNotEmpty()
        // The ball starts at the first sample, so the animation begins where the tube begins.
        points.firstOrNull()?.let { ballNode!!.position = it }

        rootNode?.addChildNode(ballNode)
        // pitchNode is attached here on each call, so the pitch strip appears only once a track is
        // set up; hideStadium detaches it again.
        mViroView.scene.rootNode.addChildNode(pitchNode)
        //play the sequence of movement animations
        ballNode?.let {
            // Each hop between consecutive points lasts animationDuration in milliseconds, 25 in
            // the example above.
            sequenceAnimation.start(
                it, // = node to animate
                points, // = list of vector points
                (animationDuration * 1000).toLong(), // = duration of each individual animation
                completionCallback
            )
        }
    }

    fun showStadium() {
        // The strip is made invisible while the stadium fades in; hideStadium reverses both and
        // detaches pitchNode.
        wicketToWicketNode?.opacity = 0f
        pitchNode?.fadeInStadium()
    }

    fun hideStadium() {
        pitchNode?.fadeOutStadium()
        pitchNode?.removeFromParentNode()
        wicketToWicketNode?.opacity = 1f
    }

    /**
     * Because region quads are laid flat, height is the extent along the pitch (z) and width runs
     * across it (x).
     */
    data class DeliveryLengthRegion(
            var height: Float, //the height of the region
            var width: Float = 3.66f, //the width of the region
            var color: Int, //color of the region
            var name: String //name of the region
    )

    data class PitchLengthMarker(
            val text: String, //the label of the marker
            val position: Vector, //the position of the marker
            val deliveryLengthRegion: DeliveryLengthRegion? = null
    )

    /**
     * configure3DPitchMap reads only each marker's region and z. Only four entries carry a region,
     * so four quads are built.
     */
    var pitchLengthMarkers = arrayOf(
            PitchLengthMarker("STUMPS", Vector(1.855, 0.0, -9.31), DeliveryLengthRegion(1.5f, color = Color.parseColor("#B0AB60"), name = "Yorker")),
            PitchLengthMarker("2M",Vector(1.855, 0.0, -8.06)),
            PitchLengthMarker("",Vector(1.855, 0.0, -7.0600000000000005), DeliveryLengthRegion(3f, color = Color.parseColor("#9DB978"), name = "Full")),
            PitchLengthMarker("4M",Vector(1.855, 0.0, -6.06)),
            PitchLengthMarker("",Vector(1.855, 0.0, -4.0600000000000005), DeliveryLengthRegion(3f, color = Color.parseColor("#D99A96"), name = "Good")),
            PitchLengthMarker("6M",Vector(1.855, 0.0, -4.06)),
            PitchLengthMarker("8M",Vector(1.855, 0.0, -2.06)),
            PitchLengthMarker("",Vector(1.855, 0.0, 3.470000209808349), DeliveryLengthRegion(12.06f, color = Color.parseColor("#928DB8"), name = "Short")),
            PitchLengthMarker("HALFWAY",Vector(1.855, 0.0, 0.0))
    )


    /**
     * Each region quad is centred on its marker's z. For example, "Short", with height 12.06 at z
     * 3.47, spans about z -2.56 to 9.50.
     */
    private fun configure3DPitchMap() {
        for (pitchLengthMarker in pitchLengthMarkers) {

            pitchLengthMarker.deliveryLengthRegion?.let {  pitchLengthRegion ->
                val regionColor = pitchLengthRegion.color
                val regionHeight = pitchLengthRegion.height
                val regionWidth = pitchLengthRegion.width


                val pitchQuad = Quad( regionWidth, regionHeight)

                val material = Material()
                material.diffuseColor = regionColor
                material.transparencyMode = Material.TransparencyMode.A_ONE
                material.lightingModel = Material.LightingModel.PHONG
                material.blendMode = Material.BlendMode.ALPHA
                pitchQuad.materials = listOf(material)

                val node = Node()
                node.position = Vector(-0.022, 0.006, pitchLengthMarker.position.z.toDouble())
                node.geometry = pitchQuad
                node.rotation = Vector(-1.5708f, 0f, 0f)

                threeDPitchMapBaseNode?.addChildNode(node)

                // The map starts hidden, and only show3DPitchMap makes it visible.
                threeDPitchMapBaseNode?.opacity = 0f
            }
        }
    }

    fun show3DPitchMap(ballTracks: List<BallTrack>) {
        threeDPitchMapBallNodes?.let {
            // A container that already holds markers is swapped for an empty one, so balls from a
            // previous call do not pile up.
            if(it.childNodes.size > 0) {
                it.removeAllChildNodes()
                it.removeFromParentNode()
                threeDPitchMapBallNodes = null

                threeDPitchMapBallNodes = Node()
                threeDPitchMapBaseNode?.addChildNode(threeDPitchMapBallNodes)
            }

        }


        // Shows the map and hides the tube and ball by opacity instead of removing them, so
        // hide3DPitchMap can restore them.
        threeDPitchMapBaseNode?.opacity = 1f
        tubeNode?.opacity = 0f
        ballNode?.opacity = 0f

        for (track in ballTracks) {
            val ballNode = BallNode()
            // Each marker sits at the track's pitchX and pitchY, at y = 0.03, just above the
            // region quads at 0.006.
            ballNode.position = Vector(track.pitchX.toDouble(), 0.03, track.pitchY.toDouble())

            threeDPitchMapBallNodes?.addChildNode(ballNode)

        }
    }

    fun hide3DPitchMap() {
        // The per-track markers are left in place; the next show3DPitchMap call clears them.
        threeDPitchMapBaseNode?.opacity = 0f
        tubeNode?.opacity = 1f
        ballNode?.opacity = 1f
    }


    inner class StadiumSceneGestureListener : GestureDetector.SimpleOnGestureListener() {

        override fun onDown(e: MotionEvent): Boolean {
            // The cast throws if activeCamera is null or not an OrbitingCameraNode.
            val cam = activeCamera as OrbitingCameraNode
            val euler = cam.rotationEulerRealtime

            // When |z| ≥ 1, the rotation is rewritten with z set to 0, x shifted by -π and y
            // mirrored about π, so lastEuler always holds a triple with zero z.
            if (euler.z >= 1.0f || euler.z <= -1.0f) {
                cam.lastEuler = Vector(euler.x - PI, PI - euler.y, 0.0)
            } else {
                cam.lastEuler = euler
            }

            return super.onDown(e)
        }

        override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {

            val cam = activeCamera as OrbitingCameraNode
            // The orbit amount is the drag measured from the gesture's start, as a fraction of the
            // usable window. For example, a 540 px drag across a 1080 px window passes 0.5.
            cam.orbit((e2.x - e1.x) /  getWindowWidth(), (e2.y - e1.y) /getWindowHeight())
            return super.onScroll(e1, e2, distanceX, distanceY)
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            val cam = activeCamera as OrbitingCameraNode
            cam.resetToDefaultViewingPerspective()
            return super.onDoubleTap(e)
        }
    }

    /**
     * From API 30 (R) the size comes from WindowMetrics; before that it comes from display metrics
     * and the decor view's root insets. Both subtract the system-bar insets.
     */
    fun Fragment.getWindowHeight(): Int {
        // Calculate window height for calculations
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics = requireActivity().windowManager.currentWindowMetrics
            val insets = windowMetrics.windowInsets
                .getInsets(WindowInsets.Type.systemBars())
            return windowMetrics.bounds.height() -
                    insets.bottom - insets.top
        } else {
            val view = requireActivity().window.decorView
            val insets = WindowInsetsCompat
                .toWindowInsetsCompat(view.rootWindowInsets, view)
                .getInsets(WindowInsetsCompat.Type.systemBars())

            return resources.displayMetrics.heightPixels - insets.bottom - insets.top
        }
    }


    fun Fragment.getWindowWidth(): Int {
        // Calculate window width for calculations
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics = requireActivity().windowManager.currentWindowMetrics
            val insets = windowMetrics.windowInsets
                .getInsets(WindowInsets.Type.systemBars())
            return windowMetrics.bounds.width() -
                    insets.left - insets.right
        } else {
            val view = requireActivity().window.decorView
            val insets = WindowInsetsCompat
                .toWindowInsetsCompat(view.rootWindowInsets, view)
                .getInsets(WindowInsetsCompat.Type.systemBars())

            return resources.displayMetrics.widthPixels - insets.left - insets.right
        }
    }

    inner class StadiumSceneScaleGestureListener: ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScaleEnd(detector: ScaleGestureDetector) {
            // Ends camera control after a pinch; the next finger lift turns it back on if a tube
            // exists.
            allowCameraControl = false
            super.onScaleEnd(detector)

        }

        override fun onScale(detector: ScaleGestureDetector): Boolean {
            Log.d("DeliveryViewFragment", "ON SCALE")
            var scaleFactor = detector.scaleFactor
            // Dividing by the scale factor zooms in when fingers spread. For example, 40 / 1.25 =
            // 32, while 40 / 0.5 = 80 is clamped to 60.
            var newFOV = activeCamera?.fieldOfView?.div(scaleFactor)
            newFOV?.let {
                // Keep the field of view between 10 and 60 degrees
                if (it < 10f) {
                    activeCamera?.fieldOfView = 10f
                }  else if (it > 60f) {
                    activeCamera?.fieldOfView = 60f
                }  else {
                    activeCamera?.fieldOfView = it
                }
                return true
            }


            // Reached only when there is no active camera, so the event is not consumed.
            return false
        }
    }

    /**
     * Starts false, so gestures are ignored until the first finger lift after a tube exists.
     */
    var allowCameraControl = false
    companion object {
        @JvmStatic
        fun newInstance() = DeliveryViewFragment().apply {
            arguments = Bundle()
        }
    }
}
