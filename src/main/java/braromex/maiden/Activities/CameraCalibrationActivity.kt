/*
 * Runs a calibration screen that shows the back camera preview, turns each analysed camera frame
 * into an event for the shared StateContext state machine, and shows orientation hints from
 * MotionSensor. onCreate finds the views and stores them in ObjectFactory. It then starts or
 * resumes StateContext and starts the camera once permissions are granted. Close, back and
 * recalibrate actions also become StateContext events, so the activity itself changes little UI
 * beyond the direction hint. The lifecycle callbacks toggle ObjectFactory.isBackground and the
 * sensor registration, and onDestroy posts a clean-up event and stops the frame executor.
 */
package braromex.maiden.Activities

import android.content.ContentValues.TAG
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.util.Size
import android.view.Window
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.button.MaterialButton
import braromex.maiden.CustomViews.DeviceCalibrationDirectiveBox
import braromex.maiden.Helpers.Utils
import braromex.maiden.R
import braromex.maiden.Services.DeviceRotation
import braromex.maiden.Services.MotionSensor
import braromex.maiden.States.DeviceCalibrationState
import braromex.maiden.States.Event
import braromex.maiden.States.ObjectFactory
import braromex.maiden.States.StateContext
import java.util.concurrent.Executors

class CameraCalibrationActivity : AppCompatActivity() {

    private lateinit var cameraView: PreviewView
    private val cameraSelector: CameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
    private lateinit var preview: Preview
    /**
     * A single thread runs the image analyzer, so frames are converted and posted one at a time
     * off the main thread. It is shut down in onDestroy.
     */
    private val cameraExecutor = Executors.newSingleThreadExecutor()
    private lateinit var ibClose: AppCompatImageButton
    private lateinit var animationView: LottieAnimationView
    private lateinit var tvCountdown : AppCompatTextView
    private lateinit var deviceCalibrationDirectiveBox: DeviceCalibrationDirectiveBox
    private lateinit var tvCalibrationStatus : AppCompatTextView
    private lateinit var btCalibrate : MaterialButton
    private lateinit var tvCalibrationDirection : AppCompatTextView
    private var motionSensor : MotionSensor? = null

    companion object{
        const val DEVICE_CALIBRATION_DURATION = 4
        const val CAMERA_CALIBRATION_DURATION = 5
        const val CAMERA_CALIBRATION_SCORE = 3
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // On API 28 and later, the layout may extend under a display cutout on the short edges,
        // giving an edge-to-edge preview.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            )
            val lp = window.attributes
            lp.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
        setContentView(R.layout.activity_camera_calibration)
        cameraView = findViewById(R.id.pv_camera_view)
        ibClose = findViewById(R.id.ib_close)
        animationView = findViewById(R.id.animationView)
        tvCountdown = findViewById(R.id.tv_countdown)
        deviceCalibrationDirectiveBox = findViewById(R.id.device_calibration_directive_box)
        tvCalibrationStatus = findViewById(R.id.tv_calibration_status)
        btCalibrate = findViewById(R.id.bt_calibrate)
        tvCalibrationDirection = findViewById(R.id.tv_calibrate_direction)
        // This must follow every findViewById above, because it reads the lateinit view fields and
        // would throw if they were still unset.
        setUpObjectFactory()
        motionSensor = MotionSensor(applicationContext)

        // A fresh launch always starts a new machine at DeviceCalibrationState. On recreation, an
        // existing state is kept and only told to re-initialize against the new views. If the
        // recreated process has no state, the machine starts over as on a fresh launch.
        if(savedInstanceState==null){
            StateContext.init(startState = DeviceCalibrationState())
            StateContext.registerReceiver()
        }else{
            if(StateContext.state==null){
                StateContext.init(startState = DeviceCalibrationState())
                StateContext.registerReceiver()
            }else {
                StateContext.postEvent(event = Event.OnInitialize)
            }
        }


        // Permissions and the request code come from DeliveryRecordingActivity. The preview starts
        // here or, after a prompt, in onRequestPermissionsResult.
        if (allPermissionsGranted()) {
            startCameraPreview()
        } else {
            ActivityCompat.requestPermissions(
                this,
                DeliveryRecordingActivity.REQUIRED_PERMISSIONS,
                DeliveryRecordingActivity.REQUEST_CODE_PERMISSIONS
            )
        }
        motionSensor?.setListener(object: MotionSensor.Listener{
            override fun onRotation(deviceRotation: DeviceRotation) {
                // Device is tilted too far or leaning sideways: ask the user to hold it upright
                if(deviceRotation.xAxis>=MotionSensor.MAX_TILT_ALLOWED_ALONG_X_AXIS || (deviceRotation.zAxis>=MotionSensor.MAX_TILT_ALLOWED_ALONG_Z_AXIS && deviceRotation.yAxis>=MotionSensor.MAX_TILT_ALLOWED_ALONG_Z_AXIS)){
                    // The x limit alone triggers this hint, while z and y must both reach the z
                    // limit. The z angle is truncated for display, so a zAxis of 12.7 shows as 12,
                    // followed by the fixed value 5.
                    tvCalibrationDirection.text = getString(R.string.hold_device_in_portrait)
                        .format(deviceRotation.zAxis.toInt(), 5)
                }else{
                    tvCalibrationDirection.text = getString(R.string.keep_device_little_longer)
                }
            }
        })
        // The listing event is posted before finish so the state machine learns the user left.
        ibClose.setOnClickListener {
            StateContext.postEvent(Event.SwitchToSessionListing)
            finish()
        }
        btCalibrate.setOnClickListener {
            // Recalibration is left entirely to the current state. This click changes no views
            // directly.
            StateContext.postEvent(Event.OnRecalibrate)
        }
    }

    override fun onResume() {
        super.onResume()
        ObjectFactory.isBackground = false
        // The sensor is registered only between onResume and onPause, so rotation callbacks stop
        // while the screen is not in the foreground.
        motionSensor?.register()
    }

    override fun onPause() {
        ObjectFactory.isBackground = true
        motionSensor?.unregister()
        super.onPause()
    }

    override fun onDestroy() {
        // The clean-up event is posted before the executor stops. shutdownNow interrupts a running
        // analysis and discards queued ones.
        StateContext.postEvent(Event.OnCleanUp)
        cameraExecutor.shutdownNow()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // The superclass call finishes the activity, and the event is posted afterward.
        super.onBackPressed()
        StateContext.postEvent(Event.SwitchToSessionListing)
    }

    /**
     * The result is true only if every listed permission is granted.
     */
    private fun allPermissionsGranted() = DeliveryRecordingActivity.REQUIRED_PERMISSIONS.all {
        ContextCompat.checkSelfPermission(
            this,
            it
        ) == PackageManager.PERMISSION_GRANTED
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Only this request code is handled here. A denial shows a toast and leaves the camera
        // unstarted with no retry.
        if (requestCode == DeliveryRecordingActivity.REQUEST_CODE_PERMISSIONS) {
            if (allPermissionsGranted()) {
                startCameraPreview()
            } else {
                Toast.makeText(applicationContext, "Permissions not granted by the user", Toast.LENGTH_SHORT).show()
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    private fun startCameraPreview() {
        preview = Preview.Builder()
            .build()
        // The surface provider is attached before binding so the preview has somewhere to draw
        // once the camera starts.
        preview.setSurfaceProvider(cameraView.surfaceProvider)
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cameraProviderFuture.addListener(
            {
                // get() does not block here, because the listener runs on the main executor only
                // after the future completes.
                val cameraProvider = cameraProviderFuture.get()
                val imageAnalysis = ImageAnalysis.Builder()
                    .setTargetResolution(Size(DeliveryRecordingActivity.PREVIEW_WIDTH, DeliveryRecordingActivity.PREVIEW_HEIGHT))
                    .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST).build()
                imageAnalysis.setAnalyzer(cameraExecutor) { image ->
                    val bitmap = Utils.imageProxyToBitmap(image)
                    StateContext.postEvent(Event.CameraCalibrationVideoFrame, dataFrame = bitmap)
                    // The frame must be closed after conversion, otherwise CameraX delivers no
                    // further frames to the analyzer.
                    image.close()
                }
                try {
                    // Unbinding first clears any earlier binding before this one. The bound use
                    // cases then start and stop with this activity's lifecycle.
                    cameraProvider.unbindAll()
                    cameraProvider.bindToLifecycle(
                        this,
                        cameraSelector,
                        imageAnalysis,
                        preview
                    )
                } catch (exc: Exception) {
                    // A binding failure is only logged. The screen stays open without a camera
                    // feed or frame events.
                    Log.e(
                        TAG,
                        "Use case binding failed",
                        exc
                    )
                }
            },
            ContextCompat.getMainExecutor(this)
        )
    }

    private fun setUpObjectFactory(){
        // The activity instance is stored alongside the application context, so ObjectFactory
        // holds this screen's views until they are replaced.
        ObjectFactory.context = this
        ObjectFactory.applicationContext = applicationContext
        ObjectFactory.cameraPreviewView = cameraView
        ObjectFactory.animationView = animationView
        ObjectFactory.closeButton = ibClose
        ObjectFactory.deviceCalibrationDirectiveBox = deviceCalibrationDirectiveBox
        ObjectFactory.tvCountdownLabel = tvCountdown
        ObjectFactory.calibrationStatus = tvCalibrationStatus
        ObjectFactory.recalibrateButton = btCalibrate
    }
}
