/*
 * Shows a centered, full-width dialog that lists languages from CopManager's languageManager, with
 * its title and button labels taken from the arguments bundle. Views are bound in onCreateView,
 * the adapter is attached in onViewCreated, and onClick later reads the adapter's selection.
 * Submitting stores the chosen language in CopManager and restarts the host activity with its own
 * intent; cancelling only dismisses.
 */
package dalteza

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import dataon.decimal.Model.Manager.CopManager
import dataon.decimal.jsfconnectorapp.connector_prod.R
import dataon.decimal.R as DecimalR

class LanguageDialogFragment : BaseDialogFragment2(), View.OnClickListener {

  override fun onStart() {
        super.onStart()
        val dialog: Dialog? = dialog
        //Make dialog full width
        if (dialog != null) {
            val window: Window? = dialog.getWindow()

            if (window != null) {
                // Width matches the parent and height wraps the content; assigning the attributes
                // back applies the change.
                val params: ViewGroup.LayoutParams = window.attributes

                params.width = LayoutParams.MATCH_PARENT

                window.setGravity(Gravity.CENTER)

                params.height = LayoutParams.WRAP_CONTENT

                window.attributes = params as WindowManager.LayoutParams
            }
        }
    }

    lateinit var lvLanguage: ListView
    lateinit var submit: Button
    lateinit var cancel: Button
    lateinit var tvTitle: TextView
    lateinit var languageListAdapter: LanguageAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view: View = inflater.inflate(R.layout.fragment_language, container, false)
        initViews(view)
        return view
    }

    fun initViews(view: View){
        lvLanguage    = view.findViewById(DecimalR.id.language_selected)
        tvTitle       = view.findViewById(DecimalR.id.tv_language)
        submit        = view.findViewById(DecimalR.id.submit)
        cancel        = view.findViewById(DecimalR.id.cancel)


        submit.setOnClickListener(this)
        cancel.setOnClickListener(this)


        // With no arguments set, the safe call yields null and the view shows no text; a missing
        // key falls back to the default given.
        tvTitle.text   = arguments?.getString("TITLE","Select Language")
        submit.text    = arguments?.getString("SUBMIT_LABEL","Submit")
        cancel.text    = arguments?.getString("CANCEL_LABEL","Cancel")


    }

    override fun onClick(v: View) {
        when(v.id){

            DecimalR.id.cancel -> {
                dismiss()
            }
            DecimalR.id.submit -> {
                // Starting the activity again with its own intent builds its screen anew under the
                // new selection.
                CopManager.selectedLanguage = languageListAdapter.getSelectedLanguage()
                dismiss()
                activity?.finish()
                activity?.startActivity(activity!!.intent)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
            // This runs after onCreateView, so lvLanguage is already bound, and
            // languageListAdapter exists before submit can be clicked.
            languageListAdapter= LanguageAdapter(CopManager.languageManager)
        lvLanguage.adapter =languageListAdapter
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

   companion object {
        fun show(manager: FragmentManager, bundle: Bundle, isCancelable: Boolean) {

            // Reuses a fragment already registered under the tag and returns if it is added, so
            // only one dialog shows; the arguments replace any earlier bundle.
            val fragment: LanguageDialogFragment =
                    manager.findFragmentByTag("language_fragment") as LanguageDialogFragment?
                            ?: LanguageDialogFragment()

            if (fragment.isAdded) return
            fragment.isCancelable=isCancelable
            fragment.arguments = bundle
            fragment.show(manager,"language_fragment")
        }
    }
}
