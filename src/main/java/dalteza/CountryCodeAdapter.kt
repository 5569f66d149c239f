/*
 * Shows countries in a RecyclerView, each row giving a code and a name. Tapping a row prefixes the
 * code field with "+", hides the list and caps the mobile number input at the country's MAX_LNGTH.
 * It also passes that length and the country's REGEX to LoginActivity, so validation there follows
 * the chosen country.
 */
package dalteza

import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import dataon.decimal.Model.Pojo.CountryModel
import dataon.decimal.jsfconnectorapp.connector_prod.R
import dataon.decimal.view.activity.LoginActivity
import java.util.ArrayList

class CountryCodeAdapter(val context: LoginActivity, var countryModelList: ArrayList<CountryModel>, val showCountryCode:RecyclerView, val et_mobile_no_otp_country_code:TextView, val et_mobile_no_otp:EditText): RecyclerView.Adapter<CountryCodeAdapter.CountryViewHolder>() {
    override fun getItemCount(): Int {
        return countryModelList.size
    }

    override fun onBindViewHolder(holder: CountryViewHolder, position: Int) {
        holder.countryCodeView.text = countryModelList[position].CODE
        holder.countryNameView.text = countryModelList[position].NAME
        holder.countryCodeTopLayout.setOnClickListener {
            // The position is captured at bind time, so the click uses the model bound to this
            // row.
            onCountrySelected(countryModelList[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CountryViewHolder {
        val ourView =
            LayoutInflater.from(parent.context).inflate(R.layout.country_code_listview, parent, false)
        return CountryViewHolder(ourView)
    }

    class CountryViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val countryNameView : TextView = itemView.findViewById(dataon.decimal.R.id.tv_countryName)
        val countryCodeView : TextView = itemView.findViewById(dataon.decimal.R.id.tv_countryCode)
        val countryCodeTopLayout : LinearLayout = itemView.findViewById(dataon.decimal.R.id.countryCodeTopLayout)
    }

    fun onCountrySelected(countryModel: CountryModel){
        // For example, CODE "12" is shown as "+12".
        et_mobile_no_otp_country_code.text = "+${countryModel.CODE}"
        showCountryCode.visibility = View.GONE
        // MAX_LNGTH must parse as an integer, otherwise NumberFormatException is thrown; "10" caps
        // input at 10 characters. Assigning filters replaces any filters the field already had.
        et_mobile_no_otp.filters = arrayOf(InputFilter.LengthFilter(countryModel.MAX_LNGTH.toInt()))
        context.setMaxMobileLength(countryModel.MAX_LNGTH.toInt())
        context.setDefaultRegex(countryModel.REGEX)
    }


}
