/*
 * Message record in which only the nullable msg_display_LANGUAGES can be reassigned after
 * construction.
 */
package dataon.decimal.Model.Pojo

data class MessageBean(val group_id: String,
                       val msg_type: String,
                       val msg_display: String,
                       var msg_display_LANGUAGES: String?)
