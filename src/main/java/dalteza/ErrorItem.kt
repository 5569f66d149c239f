package dalteza

/**
 * One error remark of a sync table and how many rows carry it.
 */
data class ErrorItem(val error: String?, val count: Int, val tableName: String)
