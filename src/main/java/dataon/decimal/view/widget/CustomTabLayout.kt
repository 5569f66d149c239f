package dataon.decimal.view.widget

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.tabs.TabLayout

/**
 * The dashboard's footer tab strip (activity_main's tabLayout_dashboard), set up with the footer
 * pager.
 */
class CustomTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TabLayout(context, attrs)
