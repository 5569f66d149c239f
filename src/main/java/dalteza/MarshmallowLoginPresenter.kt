/*
 * A login presenter that, when shown, passes the below_marshmallow string to the login view with
 * code 11; hiding and dismissing do nothing.
 */
package dalteza

import android.app.Activity
import dataon.decimal.jsfconnectorapp.connector_prod.R

class MarshmallowLoginPresenter(
  loginView: LoginView,
  mContext: Activity,
  activity: Activity
) : BaseLoginPresenter(loginView, mContext, activity) {

  override fun onShow() {
    loginView.showMessage(11, mContext.getString(R.string.below_marshmallow))
  }
  override fun onHide() {}

  override fun onDismiss() {}

  companion object
}
