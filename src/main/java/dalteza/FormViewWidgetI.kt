package dalteza

/** The widgets that FormViewPresenterImpl.widgetMap holds are the form's control renderers. */
typealias FormViewWidgetI = FormFieldRenderer
