/*
 * Shows a list of PicDetail items as swipeable pages with a tab indicator, and lets the user
 * delete the visible picture or finish. newInstance puts the arguments in a bundle, and onCreate
 * reads them back. The adapter is built in onCreateView and built again after each deletion. The
 * host activity is told of deletions if it implements OnPicDeleteListener. Deletion is refused
 * with a toast when openGallery is true.
 */
package dalteza

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import decimal.com.cameradataon.R
import decimal.com.cameradataon.view.CameraActivity

class SliderFragment: BaseFragment(), View.OnClickListener {

    /**
     * Implemented by the host activity to learn which picture was removed from picList.
     */
    interface OnPicDeleteListener {
        fun onPicDeleted(picDetail: PicDetail)
    }

    /**
     * Shared by the adapter and deleteCurrentPic; page i shows list index size - 1 - i.
     */
    private var picList: ArrayList<PicDetail>? = null
    private var openGallery: Boolean = false

    private var listener: OnPicDeleteListener? = null
    private var pager: ViewPager? = null
    private lateinit var adapter: SliderAdapter
    private lateinit var btnDone: ActionButton
    private lateinit var btnDelete: ActionButton

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        // Dropped on detach so deletions are no longer reported to that activity.
        listener = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val v = inflater.inflate(R.layout.framgent_slider, container, false)
        pager = v.findViewById<ViewPager>(R.id.pager)
        btnDone = v.findViewById(R.id.btnDone)
        btnDelete = v.findViewById(R.id.btnDelete)

        btnDone.setOnClickListener(this)
        btnDelete.setOnClickListener(this)

        adapter = SliderAdapter(getChildFragmentManager())
        pager?.adapter = adapter

        val indicator = v.findViewById<View>(R.id.tab_layout) as TabLayout
        indicator.setupWithViewPager(pager, true)

        return v
    }

    override fun onAttach(a: Activity) {
        super.onAttach(a)
        // The older attach entry point; both overloads go through attachListener.
        a?.let { attachListener(a) }
    }

    override fun onAttach(c: Context) {
        super.onAttach(c)
        attachListener(c)
    }

    private fun attachListener(c: Context) {
        if (c is OnPicDeleteListener) {
            listener = c
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arg = getArguments()
        arg?.let {
            // With no arguments, picList stays null and openGallery stays false.
            picList = arg.getSerializable("listFilePath") as ArrayList<PicDetail>
            openGallery = arg.getBoolean("openGallery")
        }
    }

    companion object {
        val TAG = SliderFragment::class.java.simpleName
        fun newInstance(listFilePath: ArrayList<PicDetail>, openGallery: Boolean): SliderFragment {
            val instance = SliderFragment()
            val argument = Bundle()
            argument.putSerializable("listFilePath", listFilePath)
            argument.putBoolean("openGallery", openGallery)
            instance.setArguments(argument)

            return instance
        }
    }

    inner class SliderAdapter(fragmentManager: FragmentManager?): FragmentPagerBase(fragmentManager) {
        override fun getCount(): Int {
            return picList!!.size
        }

        override fun getItem(position: Int): BaseFragment {

            // Pages are shown newest first
            var pos: Int = (count - 1) - position

            // With 3 pictures, position 0 shows index 2 and position 2 shows index 0.
            return PicPageFragment.newInstance(picList?.get(pos)!!)

        }

    }

    private fun deleteCurrentPic() {
        if (!openGallery) {
            try {
                var index = pager?.currentItem ?: 0

                // Uses the same reverse mapping as getItem, so with 4 pictures and page 1 showing,
                // index 2 is removed.
                val reversePosition = (picList!!.size - 1) - index
                val currentPic = picList!!.removeAt(reversePosition)

                listener?.onPicDeleted(currentPic)

                if (null != adapter) {
                    adapter.notifyDataSetChanged()
                    if (picList!!.size == 0) {
                        // An empty list closes the slider by acting as a back press.
                        getActivity()?.onBackPressed()
                    } else {
                        // A fresh adapter replaces the old one so every page is rebuilt from the
                        // shortened list.
                        adapter = SliderAdapter(getChildFragmentManager())
                        pager?.adapter = adapter
                        // If the last page was removed, index now equals the new size, so the
                        // pager steps back one. For example, deleting page 2 of 3 leaves size 2
                        // and selects page 1.
                        if (index == picList!!.size) {
                            pager?.currentItem = index - 1
                        } else if (index < picList!!.size) {
                            pager?.currentItem = index
                        }
                    }
                }
            } catch (ex: Exception) {
                ex.message
            }
        } else {
            Toast.makeText(getContext(), "This is gallery view, you cannot delete files from here.", Toast.LENGTH_LONG).show()
        }
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.btnDone -> {
                // Done has an effect only when the host is a CameraActivity.
                getActivity()?.apply {
                    if(this is CameraActivity) {
                        this.returnResult()
                    }
                }
            }

            R.id.btnDelete -> deleteCurrentPic()
        }
    }

}
