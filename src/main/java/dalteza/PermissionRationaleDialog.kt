package dalteza

import android.Manifest
import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import decimal.com.cameradataon.R

/**
 * Explains why the camera permission is needed. OK asks for it again through the parent fragment;
 * cancel closes the hosting activity.
 */
class PermissionRationaleDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(activity)
            .setMessage(R.string.request_permission)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                parentFragment?.requestPermissions(
                    arrayOf(Manifest.permission.CAMERA),
                    SizeConstants.REQUEST_CAMERA_PERMISSION
                )
            }
            .setNegativeButton(android.R.string.cancel) { _, _ -> parentFragment?.activity?.finish() }
            .create()
}
