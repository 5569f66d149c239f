/*
 * Runs a Camera2 preview on a texture view, takes still JPEG shots through an ImageReader, writes
 * each one to a file and keeps a list of picture details that it hands to the host activity.
 * onResume calls resumeCamera, which starts a background thread and, once the texture is ready,
 * calls configureTransformFor; that checks the permission, picks the lens and sizes in
 * setUpCameraOutputs and opens the camera, and stateCallback then builds the repeating preview
 * session. Tapping the capture view goes through takePicture and runPrecapture, which send one
 * still request to the reader and restore the preview. onImageAvailableListener names a file and
 * queues the save, and a successful save reaches addPicture. isTakingPicture allows one shot at a
 * time, and cameraOpenCloseLock pairs each open with its close.
 */
package dalteza

import android.Manifest
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.RectF
import android.graphics.SurfaceTexture
import android.graphics.drawable.Drawable
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureFailure
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import android.media.ImageReader
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.SystemClock
import android.text.TextUtils
import android.util.Size
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestOptions
import decimal.com.cameradataon.R
import decimal.com.cameradataon.view.AutoFitTextureView
import decimal.com.cameradataon.view.CameraActivity
import de.hdodenhof.circleimageview.CircleImageView
import decimal.com.cameradataon.view.FocusView
import java.io.File
import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import java.util.Date
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit

/**
 * The fragment handles clicks on its own views and also receives the camera permission result.
 */
class Camera2BasicFragment : Fragment(), ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener {


    /**
     * The capture view: clicking it calls takePicture. It is hidden while a shot is being saved,
     * and updateCounterView shows it again.
     */
    lateinit var picture: ImageView
    /**
     * Shown while a captured image is being saved, in place of the capture view.
     */
    lateinit var progressBar: ProgressBar

    /**
     * Preview surface. setUpCameraOutputs sets its aspect ratio and configureTransform sets its
     * matrix.
     */
    private lateinit var textureView: AutoFitTextureView

    /**
     * Template overlay. Its background flashes black on each shot, and its template id comes from
     * the configuration.
     */
    private lateinit var focusView: FocusView

    /**
     * Toggles front and back. setUpCameraOutputs hides it for the single-lens modes.
     */
    private lateinit var switchCameraView: ImageView

    /**
     * Set in createCameraPreviewSession before the session exists. unlockFocus and the touch
     * listener reuse and change it later.
     */
    private lateinit var previewRequestBuilder: CaptureRequest.Builder

    /**
     * The built, fixed preview request. unlockFocus restarts it after each still capture, so later
     * edits to the builder do not reach it.
     */
    private lateinit var previewRequest: CaptureRequest

    /**
     * Set by setUpCameraOutputs to the first camera whose facing matches currentMode.
     * configureTransformFor opens this id.
     */
    private lateinit var cameraId: String

    /**
     * Thumbnail of the latest picture. Clicking it sends the results to the host.
     */
    private var clickedImage: CircleImageView? = null
    /**
     * Shows the count of unflagged pictures against maxImage.
     */
    private var counterText: TextView? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Stays null when the configuration has no imagePaths. addPicture then gives the picture no
     * title.
     */
    private var tagAdapter: TagAdapter? = null

    /**
     * The host activity, set when the fragment attaches and cleared when it detaches, so
     * returnResults does nothing while it is null.
     */
    private var listener: Listener? = null
    /**
     * Both values come from the arguments and are used only for the captioning step in addPicture.
     */
    private var directoryName: String? = null
    private var quality: Int = 3
    /**
     * One of the SizeConstants mode strings. onCreate sets it from the configuration default and
     * switchCamera flips it. setUpCameraOutputs uses it to choose the lens, and the image listener
     * uses it to mark front-camera shots.
     */
    var currentMode: String = SizeConstants.BACK_CAMERA
        private set
    /**
     * Created in onCreate and released in onDestroy. It stays null if MediaPlayer.create fails, so
     * every use goes through a null-safe call.
     */
    private var shutterSound: MediaPlayer? = null

    /**
     * Both are null while the camera is closed. runPrecapture and the session callback check for
     * that.
     */
    private var captureSession: CameraCaptureSession? = null
    private var cameraDevice: CameraDevice? = null

    /**
     * Camera callbacks, image-available events and save tasks all run on this thread. It is
     * rebuilt each time resumeCamera runs.
     */
    private var backgroundThread: HandlerThread? = null

    private var backgroundHandler: Handler? = null

    /**
     * Rebuilt by each setUpCameraOutputs call and closed by closeCamera. It holds at most two
     * images, so every image acquired from it must be handed on or closed.
     */
    private var imageReader: ImageReader? = null

    /**
     * Set by takePicture. It is cleared on every save, failure or abort path, so a second tap
     * cannot start a capture while one is still running.
     */
    private var isTakingPicture = false


    /**
     * Flash support flag.
     */
    private var flashSupported: Boolean = false

    /**
     * Orientation of the camera sensor
     */
    private var sensorOrientation: Int = 0

    /**
     * The current state of camera state for taking pictures.
     *
     * @see .captureCallback
     */
    private var state = STATE_PREVIEW

    /**
     * A [Semaphore] guarding the opening and closing of the camera.
     */
    private val cameraOpenCloseLock = Semaphore(1)


    /**
     * Every picture, including entries whose isFlag is true. Counting, the thumbnail and the
     * results all skip the flagged entries.
     */
    var picDetails: ArrayList<PicDetail> = arrayListOf()
    /**
     * Used until setUpCameraOutputs picks a size. Both configureTransform and the preview buffer
     * read it.
     */
    private var previewSize: Size = SizeConstants.DEFAULT_PREVIEW_SIZE

    /**
     * bundle arguments here
     */
    lateinit var cameraConfiguration: CameraConfiguration


    /**
     * configureTransformFor takes cameraOpenCloseLock before openCamera. This callback gives it
     * back in onOpened and in onDisconnected.
     */
    private val stateCallback = object : CameraDevice.StateCallback() {

        override fun onOpened(cameraDevice: CameraDevice) {
            // This method is called when the camera is opened.  We start camera preview here.
            cameraOpenCloseLock.release()
            // The device must be stored first, because createCameraPreviewSession reads it from
            // the field.
            this@Camera2BasicFragment.cameraDevice = cameraDevice
            createCameraPreviewSession()
        }

        override fun onError(cameraDevice: CameraDevice, error: Int) {
            // The disconnect cleanup runs first, releasing the lock and closing the device. Then
            // the host activity is finished.
            onDisconnected(cameraDevice)
            activity?.finish()
        }

        override fun onDisconnected(cameraDevice: CameraDevice) {
            cameraOpenCloseLock.release()
            cameraDevice.close()
            this@Camera2BasicFragment.cameraDevice = null
        }

    }


    /**
     * Attached to the repeating preview and to the single request in unlockFocus. Every partial
     * and full result is passed to process, which acts according to state.
     */
    private val captureCallback = object : CameraCaptureSession.CaptureCallback() {

        override fun onCaptureProgressed(
            session: CameraCaptureSession,
            request: CaptureRequest,
            partialResult: CaptureResult
        ) {
            process(partialResult)
        }

        override fun onCaptureCompleted(
            session: CameraCaptureSession,
            request: CaptureRequest,
            result: TotalCaptureResult
        ) {
            process(result)
        }

        private fun process(result: CaptureResult) {
            // No branch handles STATE_PICTURE_TAKEN, so results that arrive while takePicture's
            // state is set are ignored.
            when (state) {
                STATE_PREVIEW -> {
                }// We have nothing to do when the camera preview is working normally.
                STATE_WAITING_LOCK -> capturePicture(result)
                STATE_WAITING_PRECAPTURE -> {
                    // CONTROL_AE_STATE can be null on some devices
                    val aeState = result.get(CaptureResult.CONTROL_AE_STATE)
                    // A null AE state counts as ready, so a device that does not report AE does
                    // not stall in this step.
                    if (aeState == null ||
                        aeState == CaptureResult.CONTROL_AE_STATE_PRECAPTURE ||
                        aeState == CaptureRequest.CONTROL_AE_STATE_FLASH_REQUIRED
                    ) {
                        state = STATE_WAITING_NON_PRECAPTURE
                    }
                }
                STATE_WAITING_NON_PRECAPTURE -> {
                    val aeState = result.get(CaptureResult.CONTROL_AE_STATE)
                    // state changes before runPrecapture is called, so later results in the same
                    // stream cannot fire a second capture.
                    if (aeState == null || aeState != CaptureResult.CONTROL_AE_STATE_PRECAPTURE) {
                        state = STATE_PICTURE_TAKEN
                        runPrecapture()
                    }
                }
            }
        }

        // The result is not inspected. The focus-lock step always moves straight to a capture.
        private fun capturePicture(result: CaptureResult) {
            state = STATE_PICTURE_TAKEN
            runPrecapture()
        }
    }

    /**
     * Runs on backgroundHandler, as registered in setUpCameraOutputs, so the view changes are
     * posted to the UI thread.
     */
    private val onImageAvailableListener = ImageReader.OnImageAvailableListener { reader ->
        activity?.runOnUiThread {
            progressBar.visibility = View.VISIBLE
            picture.visibility = View.GONE
        }

        // first is the target File, or null if no directory could be resolved. second is the bare
        // file name, which addPicture uses as the picture's tag.
        val imageFile = createImageFile(activity)
        if (imageFile.first != null) {
            val isFrontCamera = currentMode.equals(SizeConstants.FRONT_CAMERA, ignoreCase = true)
            var imageSaveTask: ImageSaveTask? = null
            try {
                val image = reader.acquireNextImage()
                val file = imageFile.first!!
                // The first lambda runs addPicture with the written file and the name. The
                // trailing lambda is the failure path.
                imageSaveTask = ImageSaveTask(
                    image,
                    file,
                    { savedFile -> addPicture(savedFile, imageFile.second) },
                    isFrontCamera, cameraConfiguration, activity!!
                ) {
                    // A failed save leaves no picture: the file goes, and another shot is allowed.
                    file.delete()
                    activity?.runOnUiThread {
                        updateCounterView()
                        isTakingPicture = false
                    }
                }
            } catch (e: Exception) {
                // If acquiring the image or building the task throws, the file is deleted and the
                // flag is cleared so a new shot can start.
                e.message
                try {
                    imageFile.first!!.delete()
                } catch (ex: Exception) {
                    ex.message
                }
                isTakingPicture = false
            }


            // The save is queued on the same background looper, so it runs after this callback
            // returns. Nothing is queued if the task or the handler is null.
            imageSaveTask?.let { backgroundHandler?.post(it) }
        } else {
            // With no file to write, the image is still taken out and closed so the reader's
            // two-image buffer is freed. Then the UI is restored.
            try {
                reader.acquireNextImage()?.close()
            } catch (e: Exception) {
                e.message
            }
            activity?.runOnUiThread {
                updateCounterView()
                isTakingPicture = false
            }
        }

    }

    /**
     * Throws a RuntimeException if the host does not implement Listener, so the host type is
     * checked on attach.
     */
    fun attachListener(context: Context) {
        if (context is Listener) {
            this.listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    /**
     * Both onAttach overloads route to attachListener, so the host is checked whichever one the
     * platform calls.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        activity?.apply {
            attachListener(this)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        attachListener(context)

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment must be created with the arguments that newInstance writes. Any missing
        // bundle throws here through the !! operator.
        cameraConfiguration = arguments!!.getSerializable(SizeConstants.cameraConfigurationKey) as CameraConfiguration
        picDetails = arguments!!.getSerializable(CameraActivity.dataKey) as ArrayList<PicDetail>
        directoryName = arguments!!.getString(SizeConstants.directoryNameKey)
        quality = arguments!!.getInt(SizeConstants.qualityKey)
        // Any earlier switch is reset to the configured default each time the fragment is created.
        currentMode = cameraConfiguration.defaultCamera
        createShutterSound()
        cameraConfiguration.toString()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val inflate =
            inflater.inflate(R.layout.fragment_camera2_basic, container, false)
        initViews(inflate)
        return inflate
    }

    /**
     * cameraConfiguration must already be set by onCreate, because the template id and imagePaths
     * are read here.
     */
    fun initViews(view: View) {
        textureView = view.findViewById(R.id.texture)
        clickedImage = view.findViewById<CircleImageView>(R.id.clicked_image)
        progressBar = view.findViewById(R.id.progress_after_button_click)
        picture = view.findViewById(R.id.picture)
        focusView = view.findViewById(R.id.templateView)
        switchCameraView = view.findViewById(R.id.switch_camera)
        counterText = view.findViewById<TextView>(R.id.txt_counter_image)
        switchCameraView.setOnClickListener(this)

        focusView.setCameraTemplateId(cameraConfiguration.cameraTemplateId)
        recyclerView = view.findViewById<RecyclerView>(R.id.rcl_tag_view)
        // Without imagePaths there is no adapter, and the list view is left without one.
        tagAdapter = cameraConfiguration.imagePaths?.let { TagAdapter(it) }
        recyclerView?.layoutManager = LinearLayoutManager(activity)
        if (tagAdapter != null) recyclerView?.adapter = tagAdapter
        clickedImage?.setOnClickListener(this)
        progressBar.visibility = View.GONE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.picture).setOnClickListener(this)
    }


    /**
     * Example: three pictures with one flagged and maxImage 5 give "2/5". It touches views, so it
     * must run on the UI thread, and background callers post it with runOnUiThread.
     */
    private fun updateCounterView() {
        counterText?.apply {
            this.text = "" + picDetails.filter { !it.isFlag }.size + "/" + cameraConfiguration.maxImage
        }
        picture.visibility = View.VISIBLE
        progressBar.visibility = View.GONE
    }

    override fun onClick(view: View) {

        when (view.id) {
            R.id.picture -> {
                takePicture()
            }
            R.id.clicked_image -> {
                returnResults()
            }
            R.id.switch_camera -> {
                switchCamera()
            }
        }
    }


    /**
     * The camera is closed before its thread is stopped. super.onPause sits in finally so a
     * failure while closing cannot skip it.
     */
    override fun onPause() {
        try {
            closeCamera()
            stopBackgroundThread()
        } catch (e: Exception) {
            e.message
        } finally {
            super.onPause()
        }
    }

    /**
     * With openGalleryView set, the thumbnail click is simulated, and that click calls
     * returnResults at once.
     */
    override fun onResume() {
        super.onResume()
        try {
            resumeCamera()
        } catch (e: Exception) {
            e.message
        }

        if (cameraConfiguration.openGalleryView) {
            clickedImage?.performClick()
        }
    }

    /**
     * Sends only when at least one unflagged picture exists, as a new list. Example: [A flagged,
     * B] sends [B]; an empty or fully flagged list sends nothing.
     */
    private fun returnResults() {
        if (!(picDetails.isEmpty() || picDetails.all { it.isFlag })) {
            listener?.onPicturesChanged(ArrayList(picDetails.filter { !it.isFlag }))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        shutterSound?.stop()
        shutterSound?.release()
    }

    /**
     * picDetails may arrive filled from the arguments, so the thumbnail and the counter are
     * rebuilt from it on every start.
     */
    override fun onStart() {
        super.onStart()
        showLatestThumbnail()
        updateCounterView()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * Starts the background thread and opens the camera once the [TextureView] is available.
     */
    fun resumeCamera() {
        // The thread must exist before the camera opens, because openCamera and the reader
        // listener both use backgroundHandler. If the texture is not ready yet,
        // onSurfaceTextureAvailable opens the camera later.
        startBackgroundThread()
        if (textureView.isAvailable) {
            configureTransformFor(textureView.width, textureView.height)
        } else {
            textureView.surfaceTextureListener = surfaceTextureListener
        }
    }


    /**
     * Shows the rationale dialog when the system asks for one. Otherwise it asks for CAMERA
     * directly with the request code that onRequestPermissionsResult checks.
     */
    private fun requestCameraPermission() {
        if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            PermissionRationaleDialog().show(childFragmentManager, FRAGMENT_DIALOG_TAG)
        } else {
            requestPermissions(
                arrayOf(Manifest.permission.CAMERA),
                SizeConstants.REQUEST_CAMERA_PERMISSION
            )
        }
    }

    /**
     * Callback for the result from requesting permissions. This method
     * is invoked for every call on [.requestPermissions].
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == SizeConstants.REQUEST_CAMERA_PERMISSION) {
            // A denial, or any result count other than one, shows the error dialog. A grant takes
            // no action here.
            if (grantResults.size != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ErrorDialog.newInstance(getString(R.string.request_permission))
                    .show(childFragmentManager, FRAGMENT_DIALOG_TAG)
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }


    /**
     * Toggles camera type between front and back.
     */
    private fun switchCamera() {
        // Only FRONT_CAMERA and BACK_CAMERA toggle. Any other mode returns without restarting. A
        // toggle closes the camera, stops the thread and resumes, which reopens the camera with
        // the new facing.
        currentMode = if (currentMode.equals(SizeConstants.FRONT_CAMERA, ignoreCase = true)) {
            SizeConstants.BACK_CAMERA
        } else if (currentMode.equals(SizeConstants.BACK_CAMERA, ignoreCase = true)) {
            SizeConstants.FRONT_CAMERA
        } else {
            return
        }
        closeCamera()
        stopBackgroundThread()
        resumeCamera()
    }

    /**
     * Sound for Image Capture
     */
    private fun createShutterSound() {
        shutterSound = MediaPlayer.create(context?.applicationContext, R.raw.camera_shut)
    }

    /**
     * Shows the thumbnail of the latest picture.
     */
    private fun showLatestThumbnail() {
        // Shows the last unflagged picture. A local path is decoded through showThumbnail, while
        // TYPE_URL entries are loaded with Glide and fall back to no_image_available. Any
        // exception is swallowed.
        try {
            val picDetail = if (picDetails.filter { !it.isFlag }.isEmpty()) {
                return
            } else {
                picDetails.last { !it.isFlag }
            }
            if (picDetail.type != PicDetail.TYPE_URL) {
                showThumbnail(picDetail.path)
            } else {
                val requestBuilder: RequestBuilder<Drawable> = Glide.with(activity ?: return).load(picDetail.path)
                val options = RequestOptions()
                options.error(R.drawable.no_image_available)
                requestBuilder.apply(options)
                requestBuilder.into(clickedImage!!)
            }
        } catch (e: Exception) {
            e.message
        }
    }

    fun showThumbnail(path: String) {
        // The decode runs on the caller's thread and only the view changes are posted to the UI
        // thread. It is requested at 100 by 100.
        val bitmap = ImageUtility.Companion.decodeSampledBitmap(path, 100, 100, false)
        activity?.runOnUiThread {
            try {
                clickedImage?.visibility = View.VISIBLE
                val animation =
                    AnimationUtils.loadAnimation(activity?.applicationContext, R.anim.img_load)
                clickedImage?.startAnimation(animation)
                if (bitmap != null) {
                    clickedImage?.setImageBitmap(bitmap)
                } else {
                    clickedImage?.setImageResource(R.drawable.no_image_available)
                }
            } catch (e: Exception) {
                e.message
            }
        }
    }


    /**
     * Records a saved file as a new visible PicDetail, refreshes the thumbnail and counter, and
     * returns the results when the limit is reached.
     */
    private fun addPicture(file: File, tag: String) {

        // Only for template id 6, a bitmap built by BitmapUtils.addCaption is passed to
        // BitmapUtils.saveBitmap with the same path. This needs a context and a non-null
        // directoryName.
        if (cameraConfiguration.cameraTemplateId == 6)
            BitmapUtils.saveBitmap(
                tag,
                file.absolutePath,
                BitmapUtils.addCaption(
                    context!!,
                    directoryName!!,
                    quality,
                    file.absolutePath
                )
            )
        val picDetail = PicDetail(tag, file.path)
        picDetail.setVisible(true)
        picDetail.setDate(Date())
        // No adapter: the let on null gives a null title. An adapter with a selection: selection 2
        // gives imagePaths[2]. An adapter with selection -1 also gives null.
        picDetail.setTitle(if (tagAdapter == null || tagAdapter?.selectedPosition != -1) {
            tagAdapter?.let { cameraConfiguration.imagePaths?.get(it.selectedPosition) }
        } else {
            null
        })
        picDetails.add(picDetail)
        showThumbnail(file.absolutePath)
        activity?.runOnUiThread {
            updateCounterView()
            val filter = picDetails.filter { !it.isFlag }
            // The check uses ==, so results go back automatically only on the shot that reaches
            // maxImage exactly. Example: with maxImage 3, the third saved picture triggers
            // returnResults.
            if (filter.size == cameraConfiguration.maxImage) {
                returnResults()
            }
            // Cleared last, after the counter update, so the next tap sees the new count.
            isTakingPicture = false
        }

        file.toString()

    }

    /**
     * Builds only a path; the file itself is written by the save task. Example: prefix "IMG_" with
     * PNG gives IMG_<millis>.png. When baseFilePath is set, a subfolder of the app's external
     * files directory is made with mkdirs; otherwise that directory is used directly. Any
     * exception, such as a null activity, yields a null File, but the name is always returned.
     */
    fun createImageFile(activity: Context?): Pair<File?, String> { // Create an image file name
        val extension =
            if (cameraConfiguration.compressFormat == Bitmap.CompressFormat.WEBP)
                ".webp"
            else
                if (cameraConfiguration.compressFormat == Bitmap.CompressFormat.PNG)
                    ".png" else ".jpg"
        val fileName = cameraConfiguration.imagePrefixName + System.currentTimeMillis() + extension
        return Pair(
            try {
                File(
                    if (!TextUtils.isEmpty(cameraConfiguration.baseFilePath)) {
                        File(
                            activity?.getExternalFilesDir(null),
                            cameraConfiguration.baseFilePath
                        ).apply {
                            mkdirs()
                        }
                    } else {
                        activity?.getExternalFilesDir(null)!!
                    },
                    fileName
                )
            } catch (e: Exception) {
                e.message
                null
            },
            fileName
        )
    }

    /**
     * Sets up member variables related to camera.
     *
     * @param width  The width of available size for camera preview
     * @param height The height of available size for camera preview
     */
    fun setUpCameraOutputs(width: Int, height: Int) {
        val cameraManager =
            activity?.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        try {
            for (cameraId in cameraManager.cameraIdList) {
                val characteristics = cameraManager.getCameraCharacteristics(cameraId)

                val facing = characteristics.get(CameraCharacteristics.LENS_FACING)

                // The single-lens modes also hide the switch button. An unknown mode falls back to
                // the back lens.
                val useCamera =
                    when {
                        currentMode.equals(
                            SizeConstants.BACK_CAMERA,
                            ignoreCase = true
                        ) -> CameraCharacteristics.LENS_FACING_BACK
                        currentMode.equals(
                            SizeConstants.FRONT_CAMERA,
                            ignoreCase = true
                        ) -> CameraCharacteristics.LENS_FACING_FRONT
                        currentMode.equals(
                            SizeConstants.BACK_CAMERA_ONLY,
                            ignoreCase = true
                        ) -> {
                            switchCameraView.visibility = View.GONE
                            CameraCharacteristics.LENS_FACING_BACK
                        }
                        currentMode.equals(
                            SizeConstants.FRONT_CAMERA_ONLY,
                            ignoreCase = true
                        ) -> {
                            switchCameraView.visibility = View.GONE
                            CameraCharacteristics.LENS_FACING_FRONT
                        }
                        else -> CameraCharacteristics.LENS_FACING_BACK
                    }

                // Cameras that report no facing, or a different one, are skipped.
                if (facing == null || useCamera != facing) {
                    continue
                }

                // A camera without this key throws here, which lands in the NullPointerException
                // handler and shows the error dialog.
                val afAvailableModes =
                    characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES)!!
                if (afAvailableModes.isNotEmpty() && afAvailableModes.size == 1) {
                    val afMode = afAvailableModes[0]
                }

                // Without a stream map the camera cannot be configured, so the next one is tried.
                val map = characteristics.get(
                    CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP
                ) ?: continue

                // Still image sizes, sorted by area.
                val sizes =
                    map.getOutputSizes(ImageFormat.JPEG)
                // Despite its name, this is the whole JPEG size list, sorted with
                // CompareSizesByArea and handed to BitmapUtils.findBestSize.
                val largest = sizes.toList().apply {
                    Collections.sort(this, CompareSizesByArea())
                }

                // Size.parseSize expects text such as "1920x1080". A malformed value throws and is
                // swallowed by the generic handler.
                val size = Size.parseSize(cameraConfiguration.cameraPreviewResolution)

                val finalSize = BitmapUtils.findBestSize(size, largest)
                // The capture size becomes the reader size and also sets the aspect ratio that
                // chooseOptimalSize must match.
                imageReader = ImageReader.newInstance(
                    finalSize.width, finalSize.height,
                    ImageFormat.JPEG,  /*maxImages*/2
                )
                // backgroundHandler must already exist, and resumeCamera guarantees that by
                // starting the thread before opening.
                imageReader?.setOnImageAvailableListener(
                    onImageAvailableListener, backgroundHandler
                )

                // Find out if we need to swap dimension to get the preview size relative to sensor
                // coordinate.
                val displayRotation: Int =
                    activity?.windowManager?.defaultDisplay?.rotation ?: -1
                // sensorOrientation must be stored before isDimensionsSwapped reads it.
                sensorOrientation = characteristics[CameraCharacteristics.SENSOR_ORIENTATION] as Int
                val swappedDimensions =
                    isDimensionsSwapped(displayRotation)
                val displaySize = Point()
                activity?.windowManager?.defaultDisplay?.getSize(displaySize)
                // Example: a portrait display at ROTATION_0, a sensor at 90 and a 1080x1920 view
                // swap to 1920x1080. A 1080x2340 display gives limits of 2340x1080, clipped below
                // to 1920x1080.
                val rotatedPreviewWidth = if (swappedDimensions) height else width
                val rotatedPreviewHeight = if (swappedDimensions) width else height
                var maxPreviewWidth = if (swappedDimensions) displaySize.y else displaySize.x
                var maxPreviewHeight = if (swappedDimensions) displaySize.x else displaySize.y

                if (maxPreviewWidth > MAX_PREVIEW_WIDTH) {
                    maxPreviewWidth = MAX_PREVIEW_WIDTH
                }

                if (maxPreviewHeight > MAX_PREVIEW_HEIGHT) {
                    maxPreviewHeight = MAX_PREVIEW_HEIGHT
                }

                // Only preview sizes with finalSize's aspect ratio are accepted, so the preview
                // and the still frame match.
                previewSize = chooseOptimalSize(
                    map.getOutputSizes(SurfaceTexture::class.java), rotatedPreviewWidth,
                    rotatedPreviewHeight, maxPreviewWidth, maxPreviewHeight,
                    finalSize
                )
                // We fit the aspect ratio of TextureView to the size of preview we picked.
                val orientation = resources.configuration.orientation
                // In portrait the ratio is inverted, because the sensor frame is rotated relative
                // to the view.
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    textureView.setAspectRatio(
                        previewSize.width,
                        previewSize.height
                    )
                } else {
                    textureView.setAspectRatio(
                        previewSize.height,
                        previewSize.width
                    )
                }

                // Check if the flash is supported.
                flashSupported =
                    characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true
                // The first matching camera wins, so later cameras with the same facing are never
                // considered.
                this.cameraId = cameraId
                return
            }
        } catch (e: CameraAccessException) {
            e.toString()
        } catch (e: NullPointerException) {
            ErrorDialog.newInstance(getString(R.string.camera_error))
                .show(childFragmentManager, FRAGMENT_DIALOG_TAG)
        } catch (e: Exception) {
            e.message
        }

    }

    /**
     * Swaps when the display and sensor axes differ. Example: ROTATION_0 with sensor 90 gives
     * true, and ROTATION_90 with sensor 90 gives false. The unknown rotation -1 gives false.
     */
    fun isDimensionsSwapped(displayRotation: Int): Boolean {
        var swappedDimensions = false
        when (displayRotation) {
            Surface.ROTATION_0, Surface.ROTATION_180 -> {
                if (sensorOrientation == 90 || sensorOrientation == 270) {
                    swappedDimensions = true
                }
            }
            Surface.ROTATION_90, Surface.ROTATION_270 -> {
                if (sensorOrientation == 0 || sensorOrientation == 180) {
                    swappedDimensions = true
                }
            }
        }
        return swappedDimensions
    }

    /**
     * Opens the camera after checking the camera permission, setting up the camera outputs
     * and the `textureView` transformation.
     *
     * @param viewWidth  The width of `textureView`
     * @param viewHeight The height of `textureView`
     */
    private fun configureTransformFor(viewWidth: Int, viewHeight: Int) {
        // This is where the camera actually opens. The order matters: outputs first, because they
        // set cameraId and previewSize, and the transform reads previewSize.
        if (null == activity) {
            return
        }
        if (ContextCompat.checkSelfPermission(
                activity!!,
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Without the permission, nothing opens until this method runs again.
            requestCameraPermission()
            return
        }
        setUpCameraOutputs(viewWidth, viewHeight)
        configureTransform(viewWidth, viewHeight)
        val manager =
            activity?.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        try {
            // Wait up to 2.5 seconds for the camera lock
            if (!cameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                // The lock is released by stateCallback on open or disconnect, or below if
                // openCamera throws. A timeout means a previous open or close is still holding it.
                throw RuntimeException("Time out waiting to lock camera opening.")
            }
            try {
                manager.openCamera(cameraId, stateCallback, backgroundHandler)
            } catch (e: Exception) {
                // openCamera failed, so stateCallback will never run. The lock is handed back
                // here.
                cameraOpenCloseLock.release()
                throw e
            }
        } catch (e: CameraAccessException) {
            e.toString()
        } catch (e: InterruptedException) {
            throw RuntimeException("Interrupted while trying to lock camera opening.", e)
        }

    }

    /**
     * Configures the necessary [Matrix] transformation to `textureView`.
     * This method should be called after the camera preview size is determined in
     * setUpCameraOutputs and also the size of `textureView` is fixed.
     *
     * @param viewWidth  The width of `textureView`
     * @param viewHeight The height of `textureView`
     */
    private fun configureTransform(viewWidth: Int, viewHeight: Int) {
        // Example for ROTATION_90 with a 1920x1080 view and a 1920x1080 preview: the preview rect
        // 1080x1920 is centred, the view is mapped onto it, scale is max(1080/1080, 1920/1920) =
        // 1, and the rotation is 90*(1-2) = -90 degrees. ROTATION_270 gives 90*(3-2) = 90.
        if (activity != null) {
            val rotation = activity?.windowManager?.defaultDisplay?.rotation
            val matrix = Matrix()
            val viewRectF = RectF(0f, 0f, viewWidth.toFloat(), viewHeight.toFloat())
            val previewRectF =
                RectF(0f, 0f, previewSize.height.toFloat(), previewSize.width.toFloat())
            val centerX = viewRectF.centerX()
            val centerY = viewRectF.centerY()
            if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
                previewRectF.offset(centerX - previewRectF.centerX(), centerY - previewRectF.centerY())
                val scale = Math.max(
                    viewHeight.toFloat() / previewSize.height,
                    viewWidth.toFloat() / previewSize.width
                )
                matrix.setRectToRect(viewRectF, previewRectF, Matrix.ScaleToFit.FILL)
                matrix.postScale(scale, scale, centerX, centerY)
                matrix.postRotate((90 * (rotation!! - 2)).toFloat(), centerX, centerY)
            } else if (Surface.ROTATION_180 == rotation) {
                // Upside-down display: the image is only turned around the centre. ROTATION_0
                // keeps the identity matrix.
                matrix.postRotate(180f, centerX, centerY)
            }
            textureView.setTransform(matrix)
        }
    }

    /**
     * Closes the current [CameraDevice].
     */
    fun closeCamera() {
        try {
            // Blocks until any open in progress has reached stateCallback. Session, device and
            // reader are then closed in that order, and the lock is released in finally.
            cameraOpenCloseLock.acquire()
            captureSession?.close()
            captureSession = null
            cameraDevice?.close()
            cameraDevice = null
            imageReader?.close()
            imageReader = null
        } catch (e: InterruptedException) {
            throw RuntimeException("Interrupted while trying to lock camera closing.", e)
        } finally {
            cameraOpenCloseLock.release()
        }
    }


    /**
     * Starts a background thread and its [Handler].
     */
    fun startBackgroundThread() {
        // A new thread and handler are made on every call. stopBackgroundThread must run between
        // calls.
        backgroundThread = HandlerThread("CameraBackground").also { it.start() }
        backgroundHandler = Handler(backgroundThread?.looper)
    }

    /**
     * Stops the background thread and its [Handler].
     */
    fun stopBackgroundThread() {
        // quitSafely lets messages already due, such as a queued save, run before join returns.
        // The fields are nulled only if the join completes.
        backgroundThread?.quitSafely()
        try {
            backgroundThread?.join()
            backgroundThread = null
            backgroundHandler = null
        } catch (e: InterruptedException) {
            e.toString()
        }
    }

    /**
     * Creates a new [CameraCaptureSession] for camera preview.
     */
    private fun createCameraPreviewSession() {
        try {
            // A missing SurfaceTexture throws here and is swallowed by the generic handler, so no
            // preview starts.
            val texture = textureView.surfaceTexture!!
            // We configure the size of default buffer to be the size of camera preview we want.
            texture.setDefaultBufferSize(previewSize.width, previewSize.height)

            val surface = Surface(texture)
            previewRequestBuilder = cameraDevice!!.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
            // The preview request targets only the texture. The reader surface is in the session
            // so runPrecapture can aim still requests at it.
            previewRequestBuilder.addTarget(surface)

            // The session callback handler is null, so its callbacks arrive on the looper of the
            // thread that called this, which is the background thread during onOpened.
            cameraDevice?.createCaptureSession(
                Arrays.asList(surface, imageReader?.surface),
                object : CameraCaptureSession.StateCallback() {

                    override fun onConfigured(cameraCaptureSession: CameraCaptureSession) {
                        // The camera is already closed
                        if (null == cameraDevice) {
                            return
                        }
                        // When the session is ready, we start displaying the preview.
                        captureSession = cameraCaptureSession
                        try {

                            applyAutoFlash(previewRequestBuilder)
                            previewRequest = previewRequestBuilder.build()
                            captureSession?.setRepeatingRequest(
                                previewRequest,
                                captureCallback, backgroundHandler
                            )
                            val manager =
                                activity?.getSystemService(Context.CAMERA_SERVICE) as CameraManager
                            // Tap handling gets the same builder and session, so its requests use
                            // the current camera's characteristics.
                            textureView.setOnTouchListener(
                                TouchListener(
                                    manager.getCameraCharacteristics(cameraId),
                                    previewRequestBuilder, cameraCaptureSession, backgroundHandler
                                )
                            )

                        } catch (e: CameraAccessException) {
                            e.toString()
                        }
                    }

                    override fun onConfigureFailed(
                        cameraCaptureSession: CameraCaptureSession
                    ) {
                        AppUtils2.showToast(activity ?: return, "Failed")
                    }
                }, null
            )
        } catch (e: CameraAccessException) {
            e.toString()
        } catch (e: Exception) {
            e.toString()
        }

    }

    /**
     * Initiate a still image capture.
     */
    fun takePicture() {
        // The second guard against a double tap. The flag is set before any capture work starts.
        if (isTakingPicture) return
        isTakingPicture = true
        try {
            val filter = picDetails.filter { !it.isFlag }
            // Example: with maxImage 5 and five unflagged pictures, the flag is cleared and
            // maxImageMessage is shown instead.
            if (filter.size < cameraConfiguration.maxImage) {
                // The state is set before runPrecapture, so preview results arriving meanwhile are
                // ignored by process.
                state = STATE_PICTURE_TAKEN
                runPrecapture()
                playShutterEffect()
            } else {
                isTakingPicture = false
                Toast.makeText(
                    activity,
                    cameraConfiguration.maxImageMessage,
                    Toast.LENGTH_LONG
                ).show()
            }
        } catch (e: CameraAccessException) {
            e.toString()
        }

    }

    /**
     * Plays the shutter sound and flashes the template view.
     */
    private fun playShutterEffect() {
        shutterSound?.start()
        // Moves focusView's background toward black in 100 ms. REVERSE with one repeat brings it
        // back, about 200 ms in all.
        val mColorAnimator = ObjectAnimator.ofInt(
            focusView,
            "backgroundColor", Color.BLACK
        )
        mColorAnimator.duration = 100
        mColorAnimator.setEvaluator(ArgbEvaluator())
        mColorAnimator.repeatMode = ValueAnimator.REVERSE
        mColorAnimator.repeatCount = 1
        mColorAnimator.start()
    }

    /**
     * Captures a still picture and then returns to the preview.
     */
    private fun runPrecapture() {
        try {
            if (null == activity || cameraDevice == null) {
                isTakingPicture = false
                return
            }
            val rotation =
                activity?.windowManager?.defaultDisplay?.rotation
            // This is the CaptureRequest.Builder that we use to take a picture.
            val captureBuilder =
                cameraDevice?.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE)?.apply {
                    addTarget(imageReader?.surface)
                    set(
                        CaptureRequest.CONTROL_AF_MODE,
                        CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE
                    )
                    applyAutoFlash(this)
                }


            // Only a failure or an aborted sequence clears the flag here. On success the image
            // listener and addPicture clear it.
            val CaptureCallback = object : CameraCaptureSession.CaptureCallback() {
                override fun onCaptureStarted(
                    session: CameraCaptureSession?,
                    request: CaptureRequest?,
                    timestamp: Long,
                    frameNumber: Long
                ) {
                    super.onCaptureStarted(session, request, timestamp, frameNumber)
                }

                override fun onCaptureProgressed(
                    session: CameraCaptureSession?,
                    request: CaptureRequest?,
                    partialResult: CaptureResult?
                ) {
                    super.onCaptureProgressed(session, request, partialResult)
                }

                override fun onCaptureCompleted(
                    session: CameraCaptureSession,
                    request: CaptureRequest,
                    result: TotalCaptureResult
                ) {
                }

                override fun onCaptureFailed(
                    session: CameraCaptureSession?,
                    request: CaptureRequest?,
                    failure: CaptureFailure?
                ) {
                    super.onCaptureFailed(session, request, failure)
                    failure.toString()
                    isTakingPicture = false
                }

                override fun onCaptureSequenceCompleted(
                    session: CameraCaptureSession?,
                    sequenceId: Int,
                    frameNumber: Long
                ) {
                    super.onCaptureSequenceCompleted(session, sequenceId, frameNumber)
                    frameNumber.toString()
                }

                override fun onCaptureSequenceAborted(
                    session: CameraCaptureSession?,
                    sequenceId: Int
                ) {
                    super.onCaptureSequenceAborted(session, sequenceId)
                    sequenceId.toString()
                    isTakingPicture = false
                }

                override fun onCaptureBufferLost(
                    session: CameraCaptureSession?,
                    request: CaptureRequest?,
                    target: Surface?,
                    frameNumber: Long
                ) {
                    super.onCaptureBufferLost(session, request, target, frameNumber)
                }
            }

            captureSession?.let {
                try {
                    // Only on API levels up to N, the preview is stopped and in-flight requests
                    // are aborted, with a 100 ms pause, before the still request.
                    if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                        it.stopRepeating()
                        it.abortCaptures()
                        SystemClock.sleep(100)
                    }

                    // The callback handler is null, so these callbacks arrive on the calling
                    // thread's looper.
                    it.capture(
                        captureBuilder?.build(), CaptureCallback, null
                    )
                } catch (e: Exception) {
                    e.message
                    isTakingPicture = false
                }
            }

            // Runs as soon as the capture is queued, not when it completes.
            unlockFocus()
        } catch (e: CameraAccessException) {
            e.toString()
        }
    }

    /**
     * Unlock the focus. This method should be called when still image capture sequence is
     * finished.
     */
    private fun unlockFocus() {
        try {
            // Reset the auto-focus trigger
            previewRequestBuilder.let {
                // The AF trigger is reset on the shared builder. Only the single request below
                // carries this change, because previewRequest was built earlier.
                it.set(
                    CaptureRequest.CONTROL_AF_TRIGGER,
                    CaptureRequest.CONTROL_AF_TRIGGER_IDLE
                )
                applyAutoFlash(it)


                captureSession?.capture(
                    it.build(), captureCallback,
                    backgroundHandler
                )
            }

            // After this, the camera will go back to the normal state of preview.
            state = STATE_PREVIEW
            captureSession?.setRepeatingRequest(
                previewRequest, captureCallback,
                backgroundHandler
            )
        } catch (e: CameraAccessException) {
            e.toString()
        }

    }

    private fun applyAutoFlash(captureBuilder: CaptureRequest.Builder) {
        // Without flash support the AE mode is left at the template default.
        if (flashSupported) {
            captureBuilder.set(
                CaptureRequest.CONTROL_AE_MODE,
                CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH
            )
        }
    }

    /**
     * The host receives a copy that holds only unflagged pictures.
     */
    interface Listener {
        fun onPicturesChanged(picDetails: ArrayList<PicDetail>)
    }

    companion object {

        private val TAG = "Camera2BasicFragment"

        /**
         * The rationale dialog and both error dialogs share this tag.
         */
        private val FRAGMENT_DIALOG_TAG = "dialog"

        /**
         * Conversion from screen rotation to JPEG orientation.
         */
        private val ORIENTATIONS = SparseIntArray()

        init {
            // Maps the Surface rotation values 0 to 3 onto degrees 90, 0, 270 and 180.
            ORIENTATIONS.append(0, 90)
            ORIENTATIONS.append(1, 0)
            ORIENTATIONS.append(2, 270)
            ORIENTATIONS.append(3, 180)
        }


        /**
         * Camera state: Showing camera preview.
         */
        private val STATE_PREVIEW = 0

        /**
         * Camera state: Waiting for the focus to be locked.
         */
        private val STATE_WAITING_LOCK = 1

        /**
         * Camera state: Waiting for the exposure to be precapture state.
         */
        private val STATE_WAITING_PRECAPTURE = 2

        /**
         * Camera state: Waiting for the exposure state to be something other than precapture.
         */
        private val STATE_WAITING_NON_PRECAPTURE = 3

        /**
         * Camera state: Picture was taken.
         */
        private val STATE_PICTURE_TAKEN = 4

        /**
         * Max preview width
         */
        private val MAX_PREVIEW_WIDTH = 1920

        /**
         * Max preview height
         */
        private val MAX_PREVIEW_HEIGHT = 1080

        /**
         * Picks a size with the aspect ratio of [aspectRatio] that fits within the given maximums,
         * preferring the largest one smaller than the view.
         */
        private fun chooseOptimalSize(
            choices: Array<Size>,
            textureViewWidth: Int,
            textureViewHeight: Int,
            maxWidth: Int,
            maxHeight: Int,
            aspectRatio: Size
        ): Size {
            // Keeps sizes within the maximums whose height equals width*h/w in integer arithmetic.
            // It prefers the largest that is smaller than the view, then the smallest that covers
            // it. Example: aspect 4000x3000 with view and max 1920x1080 keeps 1440x1080 and
            // 640x480 but drops 1920x1080, because 1920*3000/4000 = 1440.
            val bigEnough = ArrayList<Size>()
            val notBigEnough = ArrayList<Size>()
            val w = aspectRatio.width
            val h = aspectRatio.height
            for (option in choices) {
                if (option.width <= maxWidth && option.height <= maxHeight &&
                    option.height == option.width * h / w
                ) {
                    if (option.width >= textureViewWidth && option.height >= textureViewHeight) {
                        bigEnough.add(option)
                    } else {
                        notBigEnough.add(option)
                    }
                }
            }
            // Smaller sizes win over larger ones whenever any exist. The pick is the maximum under
            // CompareSizesByArea.
            if (notBigEnough.size > 0) {
                return Collections.max(notBigEnough, CompareSizesByArea())
            }
            if (bigEnough.size > 0) {
                return Collections.min(bigEnough, CompareSizesByArea())
            }
            // With no size matching the ratio, the first choice is used as-is. An empty array
            // would throw here.
            return choices[0]
        }

        /**
         * Creates the fragment with its arguments.
         */
        fun newInstance(
            cameraConfiguration: CameraConfiguration,
            fileList: ArrayList<PicDetail>,
            directoryName: String?,
            quality: Int
        ): Camera2BasicFragment {
            // The bundle keys must match the ones read back in onCreate().
            val fragment = Camera2BasicFragment()
            // The picture list is stored as a Serializable, so onCreate gets back the list given
            // here.
            val bundle = Bundle()
            bundle.putSerializable(SizeConstants.cameraConfigurationKey, cameraConfiguration)
            bundle.putSerializable(CameraActivity.dataKey, fileList)
            bundle.putString(SizeConstants.directoryNameKey, directoryName)
            bundle.putInt(SizeConstants.qualityKey, quality)
            fragment.arguments = bundle
            return fragment
        }

    }

    /**
     * {@link TextureView.SurfaceTextureListener} handles several lifecycle events on a
     * {@link TextureView}.
     */
    private val surfaceTextureListener = object : TextureView.SurfaceTextureListener {

        override fun onSurfaceTextureAvailable(
            texture: SurfaceTexture,
            width: Int,
            height: Int
        ) {
            // The camera opens only once the surface exists, using the surface's reported size.
            configureTransformFor(width, height)
        }

        override fun onSurfaceTextureSizeChanged(
            texture: SurfaceTexture,
            width: Int,
            height: Int
        ) {
            // A size change only recomputes the matrix. The camera and the preview size stay as
            // they are.
            configureTransform(width, height)
        }

        override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean {
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true
        }

        override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {}

    }

}
