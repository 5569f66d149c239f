/*
 * Read-only nullable CODE and VALUE pair, null unless set reflectively.
 */
package dataon.decimal.Model.Pojo

class MsgMaster {

    var CODE: String? = null
        private set
    var VALUE: String? = null
        private set
}
