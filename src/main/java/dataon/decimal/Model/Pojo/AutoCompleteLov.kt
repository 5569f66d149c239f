package dataon.decimal.Model.Pojo

import java.io.Serializable
import dalteza.qy2
import org.json.JSONObject

data class AutoCompleteLov @JvmOverloads constructor(
	@field:qy2( "CODE")
	val code: String?,

	@field:qy2( "VALUE")
	val value: String?,

	@field:qy2( "PARENT_CODE")
	val parent_code: String?,


	@field:qy2( "OBJECT")
	val `object`: JSONObject? = null,

	@Transient
	var isChecked:Boolean = false

):Serializable
