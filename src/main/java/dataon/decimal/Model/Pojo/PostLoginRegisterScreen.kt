/*
 * Read-only nullable form id and visibility-rule id, never assigned here.
 */
package dataon.decimal.Model.Pojo

class PostLoginRegisterScreen {

    var FORM_ID: String? = null
        private set
    var FORM_VISIBILITY_RULE_ID: String? = null
        private set
}
