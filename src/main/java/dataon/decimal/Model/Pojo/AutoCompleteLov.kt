/*
 * Represents one code and value list entry, with an optional parent code and JSON object.
 */
package dataon.decimal.Model.Pojo

import java.io.Serializable
import com.google.gson.annotations.SerializedName
import org.json.JSONObject

data class AutoCompleteLov @JvmOverloads constructor(
	@field:SerializedName( "CODE")
	val code: String?,

	@field:SerializedName( "VALUE")
	val value: String?,

	@field:SerializedName( "PARENT_CODE")
	val parent_code: String?,


	@field:SerializedName( "OBJECT")
	val `object`: JSONObject? = null,

	@Transient
	var isChecked:Boolean = false

):Serializable
