/*
 * Shows one image in a fragment from JSON passed at creation: newInstance serializes the object
 * into the arguments under DASHBOARD_DATA, and onViewCreated parses it back. A non-blank IMAGE_URL
 * is loaded through Picasso; otherwise a non-blank IMAGE_PATH is resolved to a drawable resource.
 */
package dalteza

import com.squareup.picasso.Picasso
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import dataon.decimal.jsfconnectorapp.connector_prod.R
import org.json.JSONObject

class ImageFragment : BaseFragment() {

    companion object{
        @JvmStatic
        fun newInstance(jsonObject: JSONObject): ImageFragment {
            val args = Bundle()
            args.putString("DASHBOARD_DATA",jsonObject.toString())
            val fragment =ImageFragment()
            fragment.arguments = args
            return  fragment
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val imgview = view.findViewById<ImageView>(dataon.decimal.R.id.ivImage)
        val args = arguments
        // Expects arguments from newInstance; the string is parsed again on each view creation,
        // and text that is not JSON throws JSONException.
        val dashboardAppData=JSONObject(args?.getString("DASHBOARD_DATA"))
        val imagePath= dashboardAppData.optString("IMAGE_PATH")
        val imagePathUrl= dashboardAppData.optString("IMAGE_URL")
        // The URL wins over IMAGE_PATH; the border drawable shows while loading and on failure,
        // and with both blank the view keeps its layout default.
        if (!AppUtils2.isBlankValue(imagePathUrl)){
            val pl = Picasso.get().load(imagePathUrl)
            pl.placeholder(R.drawable.black_border_edge_inside_white);
            pl.error(R.drawable.black_border_edge_inside_white)
            pl.into(imgview)
        }else if (!AppUtils2.isBlankValue(imagePath)){
            val resID: Int = AppUtils2.getDrawableResourceId(imagePath, context)
            imgview.setImageResource(resID)
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to container.
        val view = inflater.inflate(R.layout.fragment_image,container,false)

        return  view
    }

}
