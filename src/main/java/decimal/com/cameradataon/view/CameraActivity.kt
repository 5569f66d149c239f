package decimal.com.cameradataon.view

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import decimal.com.cameradataon.R
import dalteza.BitmapUtils
import dalteza.Camera2BasicFragment
import dalteza.CameraConfiguration
import dalteza.HostActivity
import dalteza.PicDetail
import dalteza.SizeConstants
import dalteza.SliderFragment

/**
 * Hosts the camera and the picture slider in R.id.container. When
 * configuration.calledFromWaterMarkTask is set, no camera is shown: configuration.bitmapData is
 * captioned in the background and collected in selectedPics. Otherwise the pictures come from
 * cameraFragment.picDetails.
 */
class CameraActivity : HostActivity(), Camera2BasicFragment.Listener, SliderFragment.OnPicDeleteListener {
    override fun onPicDeleted(picDetail: PicDetail) {

        // Uses the same list choice as returnResult, so a deletion marks the list that is
        // returned. Only the first entry with a matching path is flagged, and an unknown path
        // changes nothing.
        var existingList = if (configuration.calledFromWaterMarkTask) selectedPics else cameraFragment.picDetails
        existingList.find {
            it.path == picDetail.path
        }?.flag = true
    }

    override fun onPicturesChanged(listFilePath: ArrayList<PicDetail>) {
        // Every change pushes a new slider onto the back stack, so a back press returns to the
        // previous view.
        supportFragmentManager.beginTransaction().replace(R.id.container, SliderFragment.newInstance(listFilePath, configuration.openGalleryView)).addToBackStack(null).commit()

    }


    lateinit var cameraFragment:Camera2BasicFragment
    lateinit var configuration:CameraConfiguration
    private var sourceTag:String? = null
    private var maxCount:Int = 0


    private lateinit var progressBar:ProgressBar
    private val selectedPics = arrayListOf<PicDetail>()
    private var processingTask:AsyncTask<Void, Void, Void>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera)
        progressBar = findViewById(R.id.pg_bar)

        // Extras are required. startActivity below always supplies them.
        if (intent.extras == null) throw RuntimeException("Start Activity using CameraActivity.startActivity(context, configuration)")
        configuration = intent.extras!!.getSerializable(SizeConstants.configurationKey()) as CameraConfiguration
        sourceTag = intent.extras!!.getString(SizeConstants.sourceTagKey())
        maxCount = intent.extras!!.getInt(SizeConstants.maxCountKey())
        // The caller may pass a null list, which arrives as a missing extra and falls back to an
        // empty list.
        val pics = intent?.extras!!.getSerializable(CameraActivity.dataKey) ?: arrayListOf<PicDetail>()
        cameraFragment = Camera2BasicFragment.newInstance(configuration, pics as ArrayList<PicDetail>, sourceTag, maxCount)


        initFragment(savedInstanceState)


    }

    private fun initFragment(bundle: Bundle?) {
        if (!configuration.calledFromWaterMarkTask) {
            // The fragment is added only on a fresh start, because the fragment manager restores
            // it after recreation. Watermark mode instead reprocesses every time, recreation
            // included.
            bundle ?: run {

                val fragmentTransaction = supportFragmentManager.beginTransaction()
                fragmentTransaction.replace(R.id.container, cameraFragment)
                fragmentTransaction.addToBackStack(null)
                fragmentTransaction.commit()
            }

        } else resetAndProcess()
    }



    override fun onBackPressed() {
        try {
            // The first back-stack entry is the camera itself, so it is never popped. Leaving it
            // returns the result instead.
            if (!configuration.openGalleryView && supportFragmentManager.backStackEntryCount > 1) {
                supportFragmentManager.popBackStack()
                return
            }
            returnResult()
        } catch (e:Exception) {
            super.onBackPressed()
            e.message
        }

    }
    override fun onDestroy() {
        // Cancels this screen's own task, so its onPostExecute does not run afterwards, and drops
        // the static reference.
        processingTask?.cancel(true)
        currentTask = null
        super.onDestroy()
    }




    private fun startProcessing() {
        val task = object:AsyncTask<Void, Void, Void>() {

            override fun doInBackground(vararg params:Void?):Void? {
                // Store each loaded bitmap, captioned, in a new picture file
                configuration.bitmapData
                ?.let {
                    BitmapUtils.loadBitmaps(it) }
                ?.forEach { bitmap:Bitmap ->
                    cameraFragment.cameraConfiguration = configuration
                    val pair = cameraFragment.createImageFile(this@CameraActivity)
                    // Bitmaps for which no file could be created are skipped.
                    pair.first?.let { picFile ->
                        BitmapUtils.saveBitmap(pair.second, picFile.absolutePath, BitmapUtils.addCaption(this@CameraActivity, sourceTag.orEmpty(), maxCount, bitmap = bitmap), configuration.compressFormat)
                        selectedPics.add(PicDetail(pair.second, picFile.absolutePath))
                    }
                }
                return null
            }

            override fun onPreExecute() {
                progressBar.visibility = View.VISIBLE
                super.onPreExecute()
            }

            override fun onPostExecute(result:Void?) {
                completeSelection()
                progressBar.visibility = View.GONE
            }
        }
        currentTask = task
        processingTask = task
        task.execute()
    }
    fun returnResult() {
        val list = if (configuration.calledFromWaterMarkTask) selectedPics else cameraFragment.picDetails
        val intent = Intent()
        // dataName and dataKey are both "list", so the result uses the same key as the incoming
        // list.
        intent.putExtra(CameraActivity.dataName, list)
        intent.putExtra(CameraActivity.waterMarkKey, configuration.calledFromWaterMarkTask)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }


    private fun resetAndProcess() {
        selectedPics.clear()
        try {
            startProcessing()
        } catch (e:Exception) {
            e.printStackTrace()
        }
    }

    private fun completeSelection() {
        // The preview is shown only when asked for and at least one picture was saved. Otherwise
        // the result, possibly empty, is returned at once.
        if (configuration.showPreviewWaterMarkTask && selectedPics.isNotEmpty()) {
            onPicturesChanged(selectedPics)
        } else {
            returnResult()
        }
    }


    companion object {

        @JvmField
        val TAG = CameraActivity::class.java.simpleName
        private var DATA = "list"
        private var IS_WATER_MARK = "isWaterMark"

        private var currentTask:AsyncTask<Void, Void, Void>? = null

        val dataKey:String
            get() = DATA
        @JvmStatic val dataName:String
            get() = DATA
        val waterMarkKey:String
            get() = IS_WATER_MARK

        @JvmStatic
        fun startActivity(activity:Activity, requestCode:Int, configuration:CameraConfiguration, list:ArrayList<PicDetail>?,
                          sourceTag:String?, maxCount:Int) {
            val intent = Intent(activity, CameraActivity::class.java)
            intent.putExtra(SizeConstants.configurationKey(), configuration)
            intent.putExtra(dataKey, list)
            intent.putExtra(SizeConstants.sourceTagKey(), sourceTag)
            intent.putExtra(SizeConstants.maxCountKey(), maxCount)
            activity.startActivityForResult(intent, requestCode)
        }

    }
}
