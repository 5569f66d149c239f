/*
 * Describes a named phone contact that carries a selection flag.
 */
package dataon.decimal.Model.Pojo

import java.io.Serializable

class Contact(var name: String, var phoneNumber:String, var isChecked: Boolean = false) :
    Serializable {

    var phoneNumberWithLast10: String? = null

    /**
     * The hash uses phoneNumber alone, so contacts that equal one another always share a hash.
     */
    override fun hashCode(): Int {
        return phoneNumber.hashCode()
    }

    /**
     * Equality needs the same class, name, phoneNumber and isChecked, and it ignores
     * phoneNumberWithLast10.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (other == null || Contact::class.java != other.javaClass)
            return false
        val contact = other as Contact?
        if (name != contact!!.name)
            return false
        if (phoneNumber != contact.phoneNumber)
            return false
        return isChecked == contact.isChecked
    }
}
