package dataon.decimal.view.activity

/**
 * A form opened with formType POPUP (Utils.openForm): the same screen as FormsActivity, shown with
 * a dialog theme over the screen that opened it.
 */
class DialogActivity : FormsActivity()
