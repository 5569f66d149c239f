package dalteza

/**
 * The presenter that screens and form controls are handed: FormViewPresenter, as
 * FormViewPresenterImpl implements it, with the one member more that the form screen calls.
 */
interface FormPresenter : FormViewPresenter {
    /** Takes the validation errors off the form's fields before they are checked again. */
    fun clearErrors()
}
