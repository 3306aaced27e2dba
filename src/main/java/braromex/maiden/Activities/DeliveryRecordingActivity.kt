/*
 * Shows a back-camera preview, passes each analysis frame to the shared StateContext state
 * machine, and switches the camera to video capture for a fixed-length delivery recording.
 * onCreate registers the views with ObjectFactory, starts StateContext and checks permissions;
 * startCameraPreview then builds the use cases that setImageAnalyzer binds. Frames become bitmaps
 * posted as events, but once ObjectFactory.isDelivery is set a frame triggers rebinding with
 * videoCapture and recordVideo. A handler runnable stops the recording after DELIVERY_DURATION,
 * and the save callback posts completion events and restores analysis. Two View extensions at the
 * end start and stop a repeating fade.
 */
package braromex.maiden.Activities

import android.Manifest
import android.annotation.SuppressLint
import android.content.ContentValues.TAG
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Matrix
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.util.Size
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.core.VideoCapture
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import braromex.maiden.Helpers.Utils
import braromex.maiden.R
import braromex.maiden.Services.MotionSensor
import braromex.maiden.States.Event
import braromex.maiden.States.ObjectFactory
import braromex.maiden.States.PreDeliveryState
import braromex.maiden.States.StateContext
import braromex.maiden.models.CameraCalibration
import braromex.maiden.models.DeliveryDetails
import braromex.maiden.models.DeliveryVideoDetails

import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import org.tensorflow.lite.examples.posenet.ImageUtils

class DeliveryRecordingActivity : AppCompatActivity() {

    /**
     * The same back camera is used for both the analysis binding and the recording binding.
     */
    private val cameraSelector: CameraSelector = CameraSelector.DEFAULT_BACK_CAMERA

    /**
     * Stays null until startCameraPreview runs; both binding methods pass it to bindToLifecycle.
     */
    private var preview: Preview? = null
    /**
     * Built in startCameraPreview, so reading it before that throws; it is bound only while a
     * delivery records.
     */
    private lateinit var videoCapture: VideoCapture

    private lateinit var cameraView: PreviewView
    private lateinit var ibClose: AppCompatImageButton
    private lateinit var processingLayer: View
    private lateinit var tvDeliveryCount: AppCompatTextView
    private lateinit var ibDeliveryView: AppCompatImageButton

    /**
     * Created in onCreate, registered in onResume and unregistered in onPause.
     */
    private var motionSensor: MotionSensor? = null

    /**
     * Non-null only while a recording waits to be stopped; onPause and onResume use it to cancel
     * and repost that stop.
     */
    private var runnable: Runnable? = null
    /**
     * Runs the frame analyzer and the video save callbacks on one thread, so frames are handled
     * one at a time; onDestroy shuts it down.
     */
    private val cameraExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Created in onCreate on the main thread, so the stop runnable runs on the main looper.
     */
    private var handler: Handler? = null

    /**
     * One ARGB int per preview pixel, 1280 × 720 = 921,600 entries, sized from the companion
     * values when the activity is constructed.
     */
    private var rgbBytes = IntArray(PREVIEW_WIDTH * PREVIEW_HEIGHT)
    /**
     * One slot per YUV plane, allocated lazily by fillBytes and reused across frames.
     */
    private var yuvBytes = arrayOfNulls<ByteArray>(3)

    companion object {
        const val REQUEST_CODE_PERMISSIONS = 10
        var PREVIEW_WIDTH = 1280
        var PREVIEW_HEIGHT = 720

        // Length of each delivery recording in milliseconds, used both for the first stop and for
        // the repost in onResume.
        private var DELIVERY_DURATION = 2500L

        private const val VIDEO_EXTENSION = ".mp4"
        // A SimpleDateFormat pattern, not a literal name; its millisecond field gives each
        // recording a distinct name unless two start in the same millisecond.
        private const val FILENAME = "yyyy-MM-dd-HH-mm-ss-SSS"

        // Both permissions must be granted before the camera is started.
        val REQUIRED_PERMISSIONS = arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
        )

        /** Convenience method used to create our recordings files */
        fun createFile(baseFolder: File, format: String, extension: String) =
            File(
                baseFolder, SimpleDateFormat(format, Locale.US)
                    .format(System.currentTimeMillis()) + extension
            )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature has to be called before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // On API 28 and up the layout extends into the short-edge display cutout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            )
            window.attributes.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
        setContentView(R.layout.activity_delivery_recording)
        cameraView = findViewById(R.id.pv_camera_view)
        ibClose = findViewById(R.id.ib_close)
        tvDeliveryCount = findViewById(R.id.tv_delivery_count)
        ibDeliveryView = findViewById(R.id.ib_delivery_view)
        processingLayer = findViewById(R.id.processing_layer)

        /*Setting up object factory*/
        setUpObjectFactory()


        // A saved bundle means the activity is being recreated; if the process-wide StateContext
        // still holds a state, it is reinitialised by event, otherwise a fresh PreDeliveryState is
        // started and the receiver is registered.
        if (savedInstanceState != null) {
            if (StateContext.state != null) {
                StateContext.postEvent(Event.OnInitialize)
            } else {
                StateContext.init(PreDeliveryState())
                StateContext.registerReceiver()
            }
        } else
            StateContext.init(PreDeliveryState())
        motionSensor = MotionSensor(applicationContext)
        handler = Handler()

        // Request camera permissions
        if (allPermissionsGranted()) {
            // startCameraPreview must come first because setImageAnalyzer binds the preview it
            // builds.
            startCameraPreview()
            setImageAnalyzer()
        } else {
            ActivityCompat.requestPermissions(
                this, REQUIRED_PERMISSIONS, REQUEST_CODE_PERMISSIONS
            )
        }

        // Setup the listener for the close button
        ibClose.setOnClickListener {
            StateContext.postEvent(Event.SwitchToSessionListing)
        }

        ibDeliveryView.setOnClickListener {
            StateContext.postEvent(Event.SwitchToDeliveryListing)
        }

        // With no pose detector, a tap on the preview starts the delivery.
        cameraView.setOnClickListener {
            StateContext.postEvent(Event.StartDelivery)
        }
    }

    override fun onResume() {
        super.onResume()
        // The background flag is cleared before the sensor is registered again.
        ObjectFactory.isBackground = false
        motionSensor?.register()
        // A recording that onPause cut short gets its full window again.
        runnable?.let { handler?.postDelayed(it, DELIVERY_DURATION) }
    }

    override fun onPause() {
        ObjectFactory.isBackground = true
        // A delivery paused mid-recording keeps recording until onResume posts its stop again.
        runnable?.let {
            // Cancels the pending stop, so the recording is not stopped while the activity is
            // paused.
            handler?.removeCallbacks(it)
        }
        motionSensor?.unregister()
        super.onPause()
    }

    override fun onDestroy() {
        // Cleanup is posted before the executor is stopped; shutdownNow interrupts an analyzer
        // task that is still running.
        StateContext.postEvent(Event.OnCleanUp)
        cameraExecutor.shutdownNow()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // super finishes the activity, and the state machine then receives the navigation event.
        super.onBackPressed()
        StateContext.postEvent(Event.SwitchToSessionListing)
    }

    /**
     * True only when every entry in REQUIRED_PERMISSIONS is granted.
     */
    private fun allPermissionsGranted() = REQUIRED_PERMISSIONS.all {
        ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults:
        IntArray
    ) {
        // The result array is ignored; grant status is checked again directly. On a denial the
        // user sees a toast and the camera is never started.
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            if (allPermissionsGranted()) {
                startCameraPreview()
                setImageAnalyzer()
            } else {
                Toast.makeText(
                    applicationContext,
                    "Permissions not granted by the user",
                    Toast.LENGTH_SHORT
                ).show()
            }
        } else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Only builds the use cases and attaches the preview to cameraView; binding happens in
     * setImageAnalyzer and initializeAndStartVideoRecording.
     */
    private fun startCameraPreview() {
        preview = Preview.Builder().build().also {
            it.setSurfaceProvider(cameraView.surfaceProvider)
        }
        videoCapture = VideoCapture.Builder().build()
    }

    @SuppressLint("RestrictedApi")
    private fun setImageAnalyzer() {
        // The provider arrives as a future, and its listener runs on the main executor.
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cameraProviderFuture.addListener({
            val cameraProvider = cameraProviderFuture.get()
            // Asks for 1280×720 frames; KEEP_ONLY_LATEST drops frames that arrive while the
            // analyzer is still busy.
            val imageAnalyzer = ImageAnalysis.Builder()
                .setTargetResolution(Size(PREVIEW_WIDTH, PREVIEW_HEIGHT))
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .build()

            imageAnalyzer.setAnalyzer(cameraExecutor) { image ->
                if (ObjectFactory.isDelivery) {
                    // While a delivery is active, a frame triggers rebinding to video capture
                    // instead of being analysed.
                    initializeAndStartVideoRecording()
                } else {
                    // In PreDeliveryState the calibration event is posted before the frame event,
                    // so states receive them in that order.
                    val imageCaptured = Utils.imageProxyToBitmap(image)
                    StateContext.state?.let {
                        if (it is PreDeliveryState) {
                            reCalibrate(imageCaptured)
                        }
                    }
                    StateContext.postEvent(Event.DeliveryRecordingVideoFrame, imageCaptured)
                    // Closing the frame lets CameraX deliver the next one.
                    image.close()
                }
            }

            try {
                // Clearing all bindings also removes any videoCapture left from a recording,
                // leaving only analysis and preview.
                cameraProvider.unbindAll()
                cameraProvider.bindToLifecycle(
                    this,
                    cameraSelector,
                    imageAnalyzer,
                    preview
                )

            } catch (exc: Exception) {
                // A binding failure is only logged; the preview stays unbound.
                Log.e(TAG, "Use case binding failed", exc)
            }
        }, ContextCompat.getMainExecutor(this))
    }

    @SuppressLint("RestrictedApi", "UnsafeOptInUsageError")
    private fun initializeAndStartVideoRecording() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cameraProviderFuture.addListener({
            val cameraProvider = cameraProviderFuture.get()

            try {
                // Unbind use cases before rebinding
                cameraProvider.unbindAll()

                // Bind use cases to camera
                cameraProvider.bindToLifecycle(
                    this,
                    cameraSelector,
                    preview,
                    videoCapture
                )
                // Recording starts only after the rebinding succeeds, on the main thread.
                recordVideo()

            } catch (exc: Exception) {
                Log.e(TAG, "Use case binding failed", exc)
            }
        }, ContextCompat.getMainExecutor(this))
    }

    @SuppressLint("RestrictedApi")
    private fun recordVideo() {
        // The file goes in the first external media directory, named from the current time.
        val videoFile = createFile(externalMediaDirs.first(), FILENAME, VIDEO_EXTENSION)

        val outputOptions =
            VideoCapture.OutputFileOptions.Builder(videoFile).build()


        videoCapture.startRecording(
            outputOptions,
            cameraExecutor,
            @SuppressLint("RestrictedApi")
            object : VideoCapture.OnVideoSavedCallback {
                // The delivery ends only once its video is saved, or has failed. setImageAnalyzer
                // only queues its rebinding on the main executor, so the event posted before it
                // ends the delivery first. The later unbindAll then drops videoCapture and brings
                // analysis back.
                override fun onVideoSaved(outputFileResults: VideoCapture.OutputFileResults) {
                    // The callbacks run on cameraExecutor; posting to cameraView moves the events
                    // and rebinding to the main thread.
                    cameraView.post {
                        StateContext.postEvent(Event.OnDeliveryCompletion, DeliveryVideoDetails(videoFile.absolutePath))
                        setImageAnalyzer()
                        StateContext.postEvent(Event.OnDeliveryProcessComplete)
                    }
                }

                override fun onError(videoCaptureError: Int, message: String, cause: Throwable?) {
                    cameraView.post {
                        // The failure path posts no completion event and no video details.
                        StateContext.postEvent(Event.OnDeliveryProcessFailed)
                        setImageAnalyzer()
                    }
                }
            })

        // Stops the recording once DELIVERY_DURATION (2500 ms) has passed after it starts.
        runnable = Runnable {
            // Cleared before stopping, so onResume cannot post the stop again after it has run.
            runnable = null
            videoCapture.stopRecording()
        }
        handler?.postDelayed(
            runnable!!, DELIVERY_DURATION
        )
    }

    private fun reCalibrate(imageCaptured: Bitmap) {
        // In PreDeliveryState this asset is read and parsed again for every frame.
        val fileName = "deliveryInfo.json"

        // With no context in ObjectFactory the JSON string is null and is passed to the parser as
        // null.
        val jsonString = ObjectFactory.context?.let { Utils.deliveryListJsonFromAsset(it, fileName) }
        val deliveryDetails =
            DeliveryDetails.CREATOR.getDeliveryDetailsFromJSON(jsonString)
        // Uses the calibration of the first delivery in the asset; if the list or its calibration
        // is null, the cast to the non-null type throws.
        StateContext.postEvent(
            Event.UpdateCalibration,
            deliveryDetails?.get(0)?.cameraCalibration as CameraCalibration
        )
    }

    private fun imageProcessingForPosenet(image: ImageProxy) {
        val worker = Thread {

            val planes = image.planes
            fillBytes(planes, yuvBytes)

            val yRowStride = planes[0].rowStride
            val uvRowStride = planes[1].rowStride
            val uvPixelStride = planes[1].pixelStride

            image.close()

            yuvBytes[0]?.let { yBytes ->
                yuvBytes[1]?.let { uBytes ->
                    yuvBytes[2]?.let { vBytes ->
                        ImageUtils.convertYUV420ToARGB8888(
                            yBytes,
                            uBytes,
                            vBytes,
                            PREVIEW_WIDTH,
                            PREVIEW_HEIGHT,
                            yRowStride,
                            uvRowStride,
                            uvPixelStride,
                            rgbBytes
                        )
                    }
                }
            }

            val imageBitmap = Bitmap.createBitmap(rgbBytes, PREVIEW_WIDTH, PREVIEW_HEIGHT, Bitmap.Config.ARGB_8888)

            /*createBitmap method to rotate bitmap*/
            val matrix = Matrix()
            matrix.postRotate(90f)
            val rotatedBitmap = Bitmap.createBitmap(imageBitmap, 0, 0, PREVIEW_WIDTH, PREVIEW_HEIGHT, matrix, true)


        }
        worker.start()

    }

    // These image buffers should only be filled one time.
    private fun fillBytes(planes: Array<ImageProxy.PlaneProxy>, yuvBytes: Array<ByteArray?>) {
        // Because of the variable row stride it's not possible to know in
        // advance the actual necessary dimensions of the yuv planes.
        for (i in planes.indices) {
            val buffer = planes[i].buffer
            if (yuvBytes[i] == null) {
                yuvBytes[i] = ByteArray(buffer.capacity())
            }
            buffer[yuvBytes[i]!!]
        }
    }

    /**
     * States reach the activity and its views through ObjectFactory, so this must run after the
     * findViewById calls.
     */
    private fun setUpObjectFactory() {
        // reCalibrate reads this context back to load the asset.
        ObjectFactory.context = this
        ObjectFactory.cameraPreviewView = cameraView
        ObjectFactory.closeButton = ibClose
        ObjectFactory.tvDeliveryCount = tvDeliveryCount
        ObjectFactory.ibDeliveryView = ibDeliveryView
        ObjectFactory.processingLayer = processingLayer
    }
}

/**
 * Fades between 20% and full opacity, 500 ms per leg after a 20 ms offset, reversing forever until
 * stopFlash is called.
 */
fun View.startFlash() {
  val animation = AlphaAnimation(0.2f, 1.0f)
  animation.duration = 500
  animation.startOffset = 20
  animation.repeatMode = Animation.REVERSE
  animation.repeatCount = Animation.INFINITE
  this.startAnimation(animation)
}

fun View.stopFlash() {
  // Clearing the animation ends the infinite fade that startFlash began.
  this.clearAnimation()
}
