/*
 * Finds the parent object name for a child object by scanning CopManager's entity definitions,
 * where each entity's relationship entry may be one row object or an array of rows. The first row
 * whose CHILD_OBJECT_NAME equals the argument wins, and its PARENT_OBJECT_NAME is returned; with
 * no match the result is null.
 */
package dalteza

import dataon.decimal.Model.Manager.CopManager
import org.json.JSONArray
import org.json.JSONObject

object EntityRelations {
    @JvmStatic
    fun findParentObjectName(childObjectName: String?): String? {
        val entityDfn = CopManager.entityDfn

        for (count in 0 until entityDfn.length()) {
            val currentEntityDfn = entityDfn.getJSONObject(count)
            val busValidationGrpDfn = currentEntityDfn.optJSONArray("BUS_VALIDATION_GRP_DFN")
            // Runs for each entity visited, so after an early return the entities that follow are
            // not passed here.
            Utils.addBusinessRules(busValidationGrpDfn)

            val doEntityRelationshipDfn = currentEntityDfn.opt("DO_ENTITY_RELATIONSHIP_DFN")
            if (doEntityRelationshipDfn is JSONObject) {

                val doEntityRelationshipDfnRow = doEntityRelationshipDfn.optJSONObject("DO_ENTITY_RELATIONSHIP_DFN_ROW")
                // optString gives an empty string for a missing key, so a null childObjectName
                // never matches.
                if (doEntityRelationshipDfnRow.optString("CHILD_OBJECT_NAME") == childObjectName)
                    return doEntityRelationshipDfnRow.optString("PARENT_OBJECT_NAME")
            } else if (doEntityRelationshipDfn is JSONArray) {
                for (index in 0 until (doEntityRelationshipDfn.length())) {
                    val doEntityRelationshipDfnRow = doEntityRelationshipDfn.optJSONObject(index)
                    if (doEntityRelationshipDfnRow.optString("CHILD_OBJECT_NAME") == childObjectName)
                        return doEntityRelationshipDfnRow.optString("PARENT_OBJECT_NAME")
                }
            }
        }
        return null
    }
}
