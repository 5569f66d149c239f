/*
 * Keeps an in-memory tree of the business objects currently open, keyed by entity type, and
 * answers lookups against it. loadNewObject and loadObject find an entity definition in
 * CopManager.entityDfn and get an ID, either newly generated or read from stored JSON. They pass
 * it to saveObject, which writes an ID and OCCURRENCE node under the chain of parent types from
 * getAncestorTypes. recordArrayValue fills arrayStack so that deleteObject can map an array path
 * back to an entity type. getObjectId and getOccurrence walk the same chain down from rootObject
 * to read a node back.
 */
package dalteza

import dalteza.EntityRelations.findParentObjectName
import android.app.Activity
import android.content.Context
import dataon.decimal.Managers.IdGenerator
import dataon.decimal.Model.Manager.CopManager
import dataon.decimal.Model.Pojo.Params
import dataon.decimal.Utility.Logger
import dataon.decimal.dataBase.DbMiddleware
import org.json.JSONArray
import org.json.JSONObject

object ActivityLogger {
    /**
     * Per root object type (the value of CopManager.objectType when written), maps an attribute or
     * array segment name to the entity type recorded for it; written by recordArrayValue, read by
     * deleteObject.
     */
    @JvmStatic
    val arrayStack: HashMap<String, HashMap<String, String>> = HashMap()
    /**
     * Object tree where each type name maps to a node holding ID, OCCURRENCE and nested child-type
     * nodes, e.g. {"A":{"ID":"1","OCCURRENCE":0,"B":{"ID":"7","OCCURRENCE":2}}}.
     */
    val rootObject: JSONObject = JSONObject()
    @JvmField
    val TAG: String = javaClass.simpleName

    @JvmStatic
    fun loadNewObject(params: Params) = synchronized(ActivityLogger::class.java){
        TraceLogger.logParams(params)
        val refKey1 = params.mActionTaskDefinitionRow?.optString("REF_KEY_1")
        val entityDefinitionRows = CopManager.entityDfn

        Logger.recordLog("LOAD_NEW_OBJECT--$refKey1",params.activity!!)
        for(i in 0 until entityDefinitionRows.length()) {
            val eachEntity =  entityDefinitionRows.optJSONObject(i)
            Utils.addBusinessRules(eachEntity.optJSONArray("BUS_VALIDATION_GRP_DFN"))
            if (eachEntity.optString("ENTITY_NAME") == refKey1) {
                val primaryAttribute = eachEntity.optString("PRIMARY_ATTRIBUTE")
                val primaryKeyGroupId = eachEntity.optString("PK_ID_GEN_GROUP_NAME")

                val objectId = IdGenerator.generateId(params.activity!!,primaryKeyGroupId,params)
                Logger.recordLog("LOAD_NEW_OBJECT--$refKey1--$objectId",params.activity!!)
                // A type with a parent is nested in the tree and its array slot is recorded;
                // recordArrayValue files it under whatever CopManager.objectType currently holds.
                if (!AppUtils2.isBlankValue(findParentObjectName(refKey1))) {
                    saveObject(refKey1, objectId, primaryAttribute,params.activity!!)
                    recordArrayValue(primaryAttribute, refKey1)
                    DbMiddleware.updateObjectPathString(primaryAttribute,objectId,false,params.activity!!)
                } else{
                    // A type without a parent becomes the current root, so objectType is set
                    // before saveObject, and an empty object record is inserted for it.
                    CopManager.objectType = refKey1.toString()
                    saveObject(refKey1, objectId, primaryAttribute,params.activity!!)
                    DbMiddleware.insertObjectData("{}",params.activity!!)
                    DbMiddleware.updateObjectPathString(primaryAttribute, objectId,false,params.activity!!)
                }
                Logger.logDebug(TAG, objectId)
            }
        }
        Logger.recordLog("LOAD_NEW_OBJECT--$rootObject",params.activity!!)
    }

    @JvmStatic
    fun getRootObjectType(currentObjectType:String) : String{
        // Follows parent links upward until findParentObjectName gives a blank value; with A as
        // parent of B and B as parent of C, passing C returns A, and a type without a parent is
        // returned unchanged.
        var copObjectName = findParentObjectName(currentObjectType)
        if(AppUtils2.isBlankValue(copObjectName))
            return currentObjectType

        while(!AppUtils2.isBlankValue(copObjectName)) {
            val parentName = findParentObjectName(copObjectName)
            if(!AppUtils2.isBlankValue(parentName))
                copObjectName = parentName
            else
                break
        }
        return copObjectName!!
    }

    @JvmStatic
    @Synchronized
    fun getPrimaryAttribute(objectType: String): String {
        // Linear scan by ENTITY_NAME that returns an empty string when no definition matches,
        // adding business rules for each row passed on the way.
        val entityDfn = CopManager.entityDfn
        for(i in 0 until entityDfn.length()){
            val entityDfnRow = entityDfn.optJSONObject(i)
            Utils.addBusinessRules(entityDfnRow.optJSONArray("BUS_VALIDATION_GRP_DFN"))
            if (entityDfnRow.optString("ENTITY_NAME") == objectType){
                return entityDfnRow.optString("PRIMARY_ATTRIBUTE")
            }
        }
        return ""
    }

    fun getObjectId(objectType: String): String {
        val ancestorTypes = getAncestorTypes(objectType)
        var iterator: JSONObject? = rootObject
        for(i in ancestorTypes.indices){
            // Walks down the tree along the ancestor chain. An empty string is returned when no
            // ID is found.
            val result = iterator?.optJSONObject(ancestorTypes[i])
            if ((ancestorTypes[i] == objectType) && (result is JSONObject)){
                return result.optString("ID")
            }
            iterator = result
        }
        // An empty chain means the type has no parent, so its node sits directly under rootObject.
        if(ancestorTypes.size ==0){
            rootObject.optJSONObject(objectType)?.let {
                it.optString("ID")?.let{ id -> return id }
            }
        }
        return ""
    }

    fun getFirstPathSegment(jsonPath:String):String{
        // Strips the "$." prefix and keeps the text up to the first dot, so "$.order.items[].id"
        // gives "order"; a path without further dots is returned whole.
        val withoutRoot = jsonPath.replace("$.","")
        if(withoutRoot.contains(".")){
            val firstDotPosition = withoutRoot.indexOf(".")
            return withoutRoot.substring(0,firstDotPosition)
        }
        else
            return withoutRoot
    }

    @Synchronized
    fun getOccurrence(objectType: String?): Int {
        // Walks the same ancestor chain as getObjectId and returns 0 when the chain is empty, a
        // level is missing, or the node has no OCCURRENCE.
        val ancestorTypes = getAncestorTypes(objectType)
        var iterator: JSONObject? = rootObject
        for(i in ancestorTypes.indices){
            iterator = iterator?.optJSONObject(ancestorTypes.get(i))
            if (iterator != null){
                if (objectType.equals(ancestorTypes[i])) {
                    return iterator.optInt("OCCURRENCE")
                }
            }
        }
        return 0
    }

    @JvmStatic
    fun loadObject(params: Params) = synchronized(ActivityLogger::class.java){
        TraceLogger.logParams(params)
        val refKey1 = params.mActionTaskDefinitionRow?.optString("REF_KEY_1")
        val actionSource = params.mActionTaskDefinitionRow?.optString("ACTION_SOURCE")
        // ACTION_SOURCE evaluates to the array position to load; a null or non-numeric result
        // leaves the position at 0.
        val evaluatedClause = Utils.evaluateExpression(actionSource,params.controlData,params.activity!!)
        var whereClausePosition = 0
        try {
            whereClausePosition = evaluatedClause!!.toInt()
        }catch (e :Exception){}
        // A missing WHERE_CLAUSE_ID yields 0 from optInt, which skips the where-clause search
        // below.
        val whereClause = try{params.mActionTaskDefinitionRow?.optInt("WHERE_CLAUSE_ID") } catch (e:Exception){0}
        val entityDefinitionRows = CopManager.entityDfn

        Logger.recordLog("LOAD_OBJECT--$refKey1",params.activity!!)
        for(i in 0 until entityDefinitionRows.length()){
            val eachEntity =  entityDefinitionRows.optJSONObject(i)
            Utils.addBusinessRules(eachEntity.optJSONArray("BUS_VALIDATION_GRP_DFN"))
            if (eachEntity.optString("ENTITY_NAME") == refKey1){
                val primaryAttribute = eachEntity.optString("PRIMARY_ATTRIBUTE")
                // With a where clause, the position is the first array item that satisfies it
                if(whereClause != 0){
                    val arrayPath =
                        primaryAttribute.substring(0, primaryAttribute.lastIndexOf("[]"))
                    val array = DbMiddleware
                        .getJsonString(arrayPath, "",params.activity!!)
                    if (!array.isBlank()) {
                        val arrayJson = JSONArray(array)
                        for (i in 0 until arrayJson.length()) {
                            if(ActionFilter.evaluateBusinessRuleForItem(params.activity!!,params.controlData,whereClause,i)){
                                whereClausePosition = i
                                break
                            }
                        }
                    }
                }
                // Puts the position inside the last "[]" of the primary attribute:
                // "$.order.items[].id" with position 2 becomes "$.order.items[2].id", whose stored
                // value is the object ID.
                val objectIdPath = "${primaryAttribute.substring(0, primaryAttribute.lastIndexOf("[]")+1)}$whereClausePosition${primaryAttribute.substring(primaryAttribute.lastIndexOf("[]")+1)}"
                val objectId = DbMiddleware.getJsonString(objectIdPath,"",params.activity!!)

                Logger.recordLog("LOAD_OBJECT--$refKey1--$objectId",params.activity!!)

                // Only types with a parent are saved here; a position of 0 makes saveObject derive
                // OCCURRENCE from an array length instead of the position.
                if (!AppUtils2.isBlankValue(findParentObjectName(refKey1))) {
                    saveObject(refKey1, objectId, "",params.activity!!,whereClausePosition)
                    recordArrayValue(primaryAttribute,refKey1)
                }
                Logger.logDebug(TAG, objectId)
            }
        }
        Logger.recordLog("LOAD_OBJECT--$rootObject",params.activity!!)

    }

    fun getLastPathSegment(refKey1: String): String {
        // Expects "[]" in the input: "$.order.items[].id" gives "items", while input without
        // brackets makes lastIndexOf return -1 and substring throw.
        val arrayPath = refKey1.substring(0,refKey1.lastIndexOf("[]"))
        val lastDotPosition = arrayPath.lastIndexOf(".") + 1
        return arrayPath.substring(lastDotPosition)
    }

    fun getAncestorTypes(objectType: String?): ArrayList<String> {
        // Builds the chain from the topmost ancestor down to objectType itself, e.g. [A, B, C] for
        // C; a type without a parent yields an empty list, not a one-item list.
        var parentName = findParentObjectName(objectType)
        val ancestorTypes = ArrayList<String>()
        if(!AppUtils2.isBlankValue(parentName)){
            ancestorTypes.add(0,parentName!!)
            ancestorTypes.add(objectType.toString())
            while(!AppUtils2.isBlankValue(parentName)){
                parentName = findParentObjectName(parentName)
                if(!AppUtils2.isBlankValue(parentName))
                    ancestorTypes.add(0,parentName!!)
            }
        }
        return ancestorTypes
    }

    @JvmStatic
    fun deleteObject(objectType: String?,context: Context): Boolean {
        if(AppUtils2.isBlankValue(objectType))
            return false
        try {
            Logger.recordLog("DELETE_OBJECT--before operation--" + rootObject, context)
            // objectType here is a JSON path: its first segment names the root type, and its last
            // array segment is looked up in arrayStack to get the entity type to clear.
            val rootObjectName = getFirstPathSegment(objectType.toString())
            CopManager.objectType = rootObjectName
            val objectArray = arrayStack[rootObjectName]
            val arrayPath = objectArray?.get(getLastPathSegment(objectType.toString()))
            val ancestorTypes = getAncestorTypes(arrayPath)
            var iterator = rootObject

            for (i in ancestorTypes.indices) {
                val entity = iterator.optJSONObject(ancestorTypes[i])
                // Missing levels are created empty, so the walk continues even when the tree lacks
                // that branch.
                if(entity == null) {
                    val emptyLevel = JSONObject()
                    iterator.put(ancestorTypes[i],emptyLevel)
                    iterator = emptyLevel
                } else {
                    if (arrayPath.equals(ancestorTypes[i])) {
                        // The node is reset only when it holds child-type nodes, which drops them;
                        // a leaf keeps its ID and OCCURRENCE. This early return skips the
                        // after-operation log.
                        if(hasNestedObject(entity)){
                            iterator.put(ancestorTypes[i],JSONObject())
                        }
                        return true
                    }
                    iterator = entity
                }
            }
            Logger.recordLog("DELETE_OBJECT--after operation--" + rootObject, context)
        }catch (e:Exception){
            Logger.recordLog("$TAG--error--${e.message}", context)
            return false
        }
        return true
    }

    @JvmStatic
    fun saveObject(objectType: String?, id: String, primaryAttribute: String, activity: Activity, index: Int = 0) {
        val object_ = JSONObject()
        object_.put("ID",id)
        val ancestorTypes = getAncestorTypes(objectType)

        // An index of 0 is treated as not given, and OCCURRENCE becomes the current length of the
        // array holding the primary attribute, read with default "0".
        if (index==0) {
            var arrPath = primaryAttribute
            if (!AppUtils2.isBlankValue(primaryAttribute) && primaryAttribute.contains("[]")) {
                arrPath = primaryAttribute.substring(0, primaryAttribute.lastIndexOf("[]"))
            }
            val length = DbMiddleware.getArrayLength(arrPath, activity, "0")
            object_.put(
                "OCCURRENCE",
                length.toInt()
            )
        }
        else
            object_.put("OCCURRENCE",index)

        // A type without a parent replaces its whole entry under rootObject, discarding any
        // children saved before.
        if(ancestorTypes.size == 0){
            rootObject.put(objectType,object_)
            DebugLogger.setObject(activity.applicationContext , id, "$objectType")
        }
        var iterator = rootObject
        // Descends the chain, creating missing levels; at the target node any nested children are
        // dropped before ID and OCCURRENCE are written.
        for(i in ancestorTypes.indices){
            var result1 = iterator.optJSONObject(ancestorTypes[i])
            if(result1==null){
                iterator.put(ancestorTypes[i],JSONObject())
                result1 = iterator.optJSONObject(ancestorTypes[i])
            }
            if(objectType.equals(ancestorTypes[i])) {
                if(hasNestedObject(result1)){
                    iterator.put(ancestorTypes.get(i),JSONObject())
                    result1 = iterator.optJSONObject(ancestorTypes[i])
                }
                result1.put("ID", id)
                result1.put("OCCURRENCE", object_.optInt("OCCURRENCE"))
                break
            }
            iterator = result1
        }
        Logger.logDebug(TAG, rootObject.toString())
    }

    /**
     * Tells a node with child-type nodes apart from a leaf that holds only plain values such as ID
     * and OCCURRENCE.
     */
    fun hasNestedObject(obj:JSONObject):Boolean{
        val iterator = obj.keys()
        while(iterator.hasNext()){
            if(obj.get(iterator.next()) is JSONObject)
                return true
        }
        return false
    }

    @JvmStatic
    fun recordArrayValue(
        primaryAttribute: String,
        refKey1: String?
    ) {
        // Both branches write into the map kept for the current CopManager.objectType: an array
        // attribute is keyed by its last array segment, so "$.order.items[].id" with ITEM stores
        // items -> ITEM, and other attributes are keyed by the full attribute.
        if(AppUtils2.isBlankValue(refKey1) || AppUtils2.isBlankValue(primaryAttribute))
            return
        if(primaryAttribute.contains("[]")){
            val attributeName = getLastPathSegment(primaryAttribute)
            val attributesMap = arrayStack[CopManager.objectType] ?: HashMap<String,String>()
            attributesMap[attributeName] = refKey1.toString()
            arrayStack[CopManager.objectType] = attributesMap
        } else {
            val attributesMap = arrayStack[CopManager.objectType] ?: HashMap<String,String>()
            attributesMap[primaryAttribute] = refKey1.toString()
            arrayStack[CopManager.objectType] = attributesMap
        }
    }
}
