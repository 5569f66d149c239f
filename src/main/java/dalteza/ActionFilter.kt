/*
 * Evaluates stored business rules to a boolean for an activity. A rule statement has its
 * connectors rewritten to JavaScript and is split into condition tokens. convertRule resolves each
 * token against USER_DATA_STACK through RuleRegistry into text such as "true", "(false)" or a
 * resolved value. replaceRuleTokens writes that text back into the statement, and
 * evaluateExpression runs the result in Rhino. A stored query, when present, is run through
 * DbMiddleware and either decides alone or joins the statement after " && ", while
 * evaluateBusinessRuleForItem first pins wildcard paths to one item index.
 */
package dalteza

import android.app.Activity
import dataon.decimal.Model.Manager.CopManager
import dataon.decimal.Utility.Logger
import dataon.decimal.dataBase.DbMiddleware
import java.math.BigDecimal
import java.math.BigInteger
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.HashMap
import org.mozilla.javascript.Context

/**
 * The object keeps no fields of its own; the state it reads comes from USER_DATA_STACK, CopManager
 * and ActivityLogger.
 */
object ActionFilter {

/**
 * Returns true when the rule has neither a statement nor a non-blank query. The rule record is
 * looked up once for each of its two fields. " GT= " and " LT= " survive the earlier " GT " and "
 * LT " replacements because those need a space right after the letters.
 */
@JvmStatic
fun evaluateBusinessRule(activity: Activity,USER_DATA_STACK: HashMap<String, ArrayList<String>>?, RULE_ID: Int?):Boolean{
    // SQL-style connectors and comparison words become JavaScript operators
    var ruleStatement:String?=CopManager.getBussinessRule(RULE_ID)?.optString("BUSSINESS_RULE_STMT")
        ?.replace(Regex(" AND "), " && ")
        ?.replace(Regex(" OR "), " || ")
        ?.replace(Regex(" and "), " && ")
        ?.replace(Regex(" or "), " || ")
        ?.replace(" LT ", " < ")
        ?.replace(" GT ", " > ")
        ?.replace(" GT= ", " >= ")
        ?.replace(" LT= ", " <= ")
    var ruleQuery=CopManager.getBussinessRule(RULE_ID)?.optString("BUSSINESS_RULE_QUERY")
    if(ruleStatement!=null ||!AppUtils2.isBlankValue(ruleQuery)) {
        if(ruleStatement != null){
            LogBuffer.log(LogBuffer.LogTag.BR_RULE, activity, "($RULE_ID): $ruleStatement")
        }
        if(ruleQuery != null && !(AppUtils2.isBlankValue(ruleQuery))){
            LogBuffer.log(LogBuffer.LogTag.BR_RULE_QUERY, activity, "($RULE_ID): $ruleQuery")
        }
        // Statement only: the split regex cuts at "&& " or " ||", so each token keeps the spacing
        // on its other side. For "$.A = 1 && $.B > 2" the tokens are "$.A = 1 " and "$.B > 2", and
        // each is later replaced in place so the connectors stay.
        return if (ruleStatement != null && AppUtils2.isBlankValue(ruleQuery)) {
            val list:List<String> = Regex("&& | \\|\\|").split(ruleStatement, 0)
            evaluateExpression(replaceRuleTokens(ruleStatement, list, USER_DATA_STACK,activity), ruleStatement, activity)
        }else if(!(AppUtils2.isBlankValue(ruleQuery)) && AppUtils2.isBlankValue(ruleStatement)) {
          // Query only: the query runs after its pipe expressions are resolved, with "false"
          // passed as the default. parseBoolean gives true only for the text "true" in any case,
          // so every other result gives false.
          return java.lang.Boolean.parseBoolean(DbMiddleware.queryValue(Utils.resolvePipeExpressions(ruleQuery!!, activity),"false",activity.applicationContext))
        }else if(ruleStatement!=null&&!(AppUtils2.isBlankValue(ruleQuery))) {
            val list:List<String> = Regex("&& | \\|\\|").split(ruleStatement, 0)
           // Both present: the query's text becomes a further operand after " && ", so the whole
           // expression yields the text true only when the query text itself evaluates to true in
           // JavaScript.
           ruleQuery=DbMiddleware.queryValue(Utils.resolvePipeExpressions(ruleQuery!!,activity),"false",activity.applicationContext)
            return evaluateExpression(
                replaceRuleTokens(
                    ruleStatement,
                    list,
                    USER_DATA_STACK,
                    activity
                ) + " && $ruleQuery", ruleStatement, activity
            )
        }else{
            return true
        }

    }
    return true
}

    /**
     * Turns one condition token into the text that takes its place in the expression. Operators
     * are tested in a fixed order: "!=" before "=", and each two-character form before its
     * one-character prefix. So "$.A >= 5" is split at ">=" rather than at ">", which would leave
     * "= 5" as the right side. Any token holding "=" or a comparison goes to evaluateConditionRule
     * before IN, NOTIN or the RuleRegistry cases are tried.
     */
    fun convertRule(rule: String, USER_DATA_STACK: HashMap<String, ArrayList<String>>?,activity: Activity):String? {
          var convertedRule = rule

          if (rule.startsWith("VALIDATE")) {
            // VALIDATE(date,time) is true once that moment lies in the past
            val fullConvertedRule= Regex("VALIDATE|[()]").replace(rule,"").split(",")
            // For "VALIDATE($.D,$.T)" the stripped text is "$.D,$.T". Each half is converted on
            // its own, and the pair is tested by isDateTimeBeforeNow, giving "true" or "false". A
            // token without a comma makes the read of index 1 throw.
            val firstClause = convertRule(fullConvertedRule[0], USER_DATA_STACK,activity)
            val secondClause = convertRule(fullConvertedRule[1], USER_DATA_STACK,activity)

            return isDateTimeBeforeNow(firstClause, secondClause).toString()
        }

          else if (convertedRule.contains("!=")) {

            val value = evaluateConditionRule(convertedRule, "!=", USER_DATA_STACK,activity)
            convertedRule = value
        } else if (convertedRule.contains(">=")) {

            val value = evaluateConditionRule(convertedRule, ">=", USER_DATA_STACK,activity)
            convertedRule = value
        } else if (convertedRule.contains(">")) {

            val value = evaluateConditionRule(convertedRule, ">", USER_DATA_STACK,activity)
            convertedRule = value
        } else if (convertedRule.contains("<=")) {

            val value = evaluateConditionRule(convertedRule, "<=", USER_DATA_STACK,activity)
            convertedRule = value
        } else if (convertedRule.contains("<")) {

            val value = evaluateConditionRule(convertedRule, "<", USER_DATA_STACK,activity)

            convertedRule = value
        } else if (convertedRule.contains("=")) {

         val value = evaluateConditionRule(convertedRule, "=", USER_DATA_STACK,activity)

            convertedRule = value

        } else if (convertedRule.contains(" IN ", true)) {

            // equalityCompare true asks for membership in the list, false for its negation.
            val value = evaluateOperatorRule(convertedRule, " IN ",USER_DATA_STACK,activity,true)

            convertedRule = value

        } else if (convertedRule.contains(" NOTIN ", true)) {

            val value = evaluateOperatorRule(convertedRule, " NOTIN ",USER_DATA_STACK,activity,false)

            convertedRule = value

        } else if (convertedRule.contains("DATE_FORMAT", true)) {

           // DATE_FORMAT and MATH results may be of any type and are turned into text; a null
           // result becomes an empty string.
           val value = RuleRegistry.evaluate(convertedRule,USER_DATA_STACK, activity)
            convertedRule = (value ?: "").toString()
        } else if (convertedRule.contains("MATH", true)) {

           val value= RuleRegistry.evaluate(convertedRule,USER_DATA_STACK, activity)
            convertedRule = (value ?: "").toString()

        } else if (convertedRule.contains("$.") || convertedRule.contains("$$.")) {

            // Path lookups must come back as a String or null; any other result makes the cast
            // throw.
            val value = RuleRegistry.evaluate(convertedRule,USER_DATA_STACK, activity)
            convertedRule = (value?:"") as String
        } else if (convertedRule == "&&") {

            convertedRule=convertedRule
        } else if (convertedRule == "||") {

            convertedRule=convertedRule
        } else if (convertedRule == "CURRENT_DATE") {
            val value = DateUtils.getGmtDate()
            convertedRule = value
            return convertedRule
        } else {
            val value = convertedRule.replace("=", "==")
            convertedRule = value
        }

        return convertedRule

    }

    /**
     * Tells a "[*-C]" range, matched in any case, apart from a plain "[*" wildcard;
     * resolveValueList uses it to drop the current occurrence.
     */
    fun isWildcardRange(path: String): Boolean {
        return path.contains("[*-C",true)
    }


    /**
     * Runs the expression in a fresh Rhino scope and reads the result as text. Only a result whose
     * text is "true", in any case, gives true, so a number or undefined gives false. Any
     * exception, such as a syntax error, is logged and also gives false.
     */
    fun evaluateExpression(expression: String,businessRule: String,activity: Activity):Boolean {
        val rhino = Context.enter()
        LogBuffer.log(LogBuffer.LogTag.EVALUATE, activity, expression)

        // Level -1 runs Rhino in interpreted mode, which generates no JVM bytecode; Android cannot
        // load such bytecode.
        rhino.optimizationLevel = -1
        try {
            val scope = rhino.initStandardObjects()

            val result: String =
                rhino.evaluateString(scope,expression,"JavaScript",1,null).toString()

            LogBuffer.log(LogBuffer.LogTag.FINAL_RULE, activity, result)

            return result.toBoolean()
        }catch (ex:Exception) {
            Logger.logException(ex)
        } finally {
            // exit in finally pairs with enter on every path, including the return inside try.
            Context.exit()
        }
        // Reached only when evaluation threw.
        LogBuffer.log(LogBuffer.LogTag.FINAL_RULE, activity, "false with syntax error")
        return false

    }

    /**
     * Both sides must parse as numbers to be ordered, so "10" > "9" is true because both become
     * BigDecimal. If either side is not a number, only "=" and "!=" apply, ignoring case: "abc" =
     * "ABC" is true, while "abc" < "b" is false. Two nulls count as equal.
     */
    fun compareValues(value1: String?, value2:String?, operator: String): Boolean {
        // Numeric operands are compared as BigDecimal, anything else as text
        val v2:BigDecimal?=value2?.toBigDecimalOrNull()
        val v1:BigDecimal?=value1?.toBigDecimalOrNull()
        return if (v1 != null && v2 != null) {

                when (operator) {
                    ">" ->
                        v1 > v2
                    "<" ->
                       v1 < v2
                    "=" -> {
                        // "=" and "!=" use compareTo like the ordering operators, so "1.0" and "1"
                        // are equal.
                        v1.compareTo(v2) == 0
                    }
                    ">=" ->
                         v1 >= v2
                    "<=" ->
                         v1 <= v2
                    "!=" -> {
                        v1.compareTo(v2) != 0
                    }
                    else -> false
                }
            } else {
                when (operator) {
                    "=" -> {
                          value1.equals(value2, ignoreCase = true)
                    }
                    "!=" -> {
                        !value1.equals(value2, ignoreCase = true)
                    }
                    else -> {
                        false
                    }
                }
            }
    }

    /**
     * Resolves an IN or NOTIN token to "true" or "false", wrapped in the brackets the token
     * carried. The rule must split into exactly two sides at the operator, matched
     * case-sensitively; otherwise the bare text "false" is returned.
     */
    fun evaluateOperatorRule(rule: String, operator: String, USER_DATA_STACK: HashMap<String, ArrayList<String>>?, activity: Activity, equalityCompare:Boolean): String {
        val firstBracketValue: String
        val secondBracketValue: String
        val list=rule.trim().split(operator)

        if (list.size == 2) {
            // Left brackets are everything up to and including the last "(" of the left side, so
            // "(($.A" keeps "((".
            if (list[0].contains("(")) {
                firstBracketValue = list[0].substring(0, list[0].lastIndexOf("(") + 1)
            } else
                firstBracketValue = ""
            // A right side holding "))" is read as a bracketed list followed by the token's own
            // closing brackets. Only what follows the first ")" is kept, so "($.A IN ($.B))"
            // becomes "(" + result + ")". With a single trailing ")" nothing is kept.
            if (list[1].contains("))")) {
                secondBracketValue = list[1].substring(list[1].indexOf(")") + 1)
            } else
                secondBracketValue = ""

        // When both sides are lists, the sizes must match. For IN every left value must occur in
        // the right list; for NOTIN none may. The first failing value ends the loop with false.
        if((isWildcardPath(list[0]) && isWildcardPath(list[1]))){
            val data1=resolveValueList(list[0], USER_DATA_STACK, activity)
            val data2=resolveValueList(list[1], USER_DATA_STACK, activity)
            // Unequal lengths give false for NOTIN as well as for IN.
            if(data1.size!=data2.size)
                return "${firstBracketValue}false$secondBracketValue"
            else{
                data1.forEach { firstValue ->
                  val hasMatch=  containsMatchingValue(firstValue,data2,USER_DATA_STACK,activity)
                  if(equalityCompare) {
                      if (!hasMatch) {
                          return "${firstBracketValue}false$secondBracketValue"
                      }
                  }else{
                      if (hasMatch) {
                          return "${firstBracketValue}false$secondBracketValue"
                      }
                  }
                }
                return "${firstBracketValue}true$secondBracketValue"

            }
        }else {
            when {
                (isWildcardPath(list[0])) -> {

                    // One side is a list: the other side is resolved to a single String and looked
                    // up in it, and NOTIN inverts the membership result.
                    val values = resolveValueList(list[0], USER_DATA_STACK, activity)
                    val value = (RuleRegistry.evaluate(list[1].trim(), USER_DATA_STACK, activity) ?: "") as String

                    if(equalityCompare)
                    return "${firstBracketValue}${containsMatchingValue(value, values, USER_DATA_STACK, activity)}$secondBracketValue"
                    else
                    return "${firstBracketValue}${!containsMatchingValue(value, values, USER_DATA_STACK, activity)}$secondBracketValue"
                }
                (isWildcardPath(list[1])) -> {

                    val value = (RuleRegistry.evaluate(list[0].trim(), USER_DATA_STACK, activity) ?: "") as String
                    val values = resolveValueList(list[1], USER_DATA_STACK, activity)

                    if(equalityCompare)
                        return "${firstBracketValue}${containsMatchingValue(value, values, USER_DATA_STACK, activity)}$secondBracketValue"
                    else
                        return "${firstBracketValue}${!containsMatchingValue(value, values, USER_DATA_STACK, activity)}$secondBracketValue"
                }
                else -> {

                    val value = (RuleRegistry.evaluate(list[0].trim(), USER_DATA_STACK, activity)?:"") as String
                    // the right side is a plain comma separated list
                    val values = ArrayList<String>(list[1].trim().split(","))

                    if(equalityCompare)
                     return "${firstBracketValue}${containsMatchingValue(value, values, USER_DATA_STACK, activity)}$secondBracketValue"
                    else
                        return "${firstBracketValue}${!containsMatchingValue(value, values, USER_DATA_STACK, activity)}$secondBracketValue"
                }
            }

          }
        }else
            return false.toString()
   }

    /**
     * Resolves a comparison token for operator secondClause to "true" or "false", keeping its
     * brackets. A token that does not split into exactly two sides gives bare "false"; for ">"
     * this relies on convertRule having ruled out ">=" first.
     */
    fun evaluateConditionRule(firstClause: String,secondClause:String,USER_DATA_STACK: HashMap<String, ArrayList<String>>?,activity: Activity): String {
        val list=firstClause.trim().split(secondClause)
        if (list.size == 2) {

            if(!isWildcardPath(list[0]) && !isWildcardPath(list[1])) {

                // Without wildcards each side is resolved to a single String through RuleRegistry;
                // a non-String result makes the cast throw.
                val firstStmt = (RuleRegistry.evaluate(list[0].trim(), USER_DATA_STACK, activity)?:"") as String
                val secondStmt = (RuleRegistry.evaluate(list[1].trim(), USER_DATA_STACK, activity)?:"") as String

                val firstBracketValue: String?
                val secondBracketValue: String?
                when(firstStmt.contains("(")){
                  // Brackets are read from the resolved texts, not the raw token: the prefix runs
                  // up to the last "(" of the left value, and the suffix starts at the first ")"
                  // of the right value, that bracket included. If the resolved texts were "(3" and
                  // "5)" with "=", the result is "(false)".
                  true->firstBracketValue=firstStmt.substring(0,firstStmt.lastIndexOf("(") + 1)
                    else->firstBracketValue=null
                }
                when(secondStmt.contains(")")){
                    true->secondBracketValue=secondStmt.substring(secondStmt.indexOf(")"))
                    else->secondBracketValue=null
                }

                // Brackets and spaces are stripped from both values before compareValues, so they
                // never affect the comparison itself.
                val value = "${firstBracketValue ?: ""}${compareValues(Regex("[() ]+").replace(firstStmt,"").trim(), Regex("[() ]+").replace(secondStmt,"").trim(),secondClause)}${secondBracketValue ?: ""}"

                Logger.recordLog("[$firstClause] - [$value]", activity)
                return value

            }else{
                val firstBracketValue: String
                val secondBracketValue: String

                // With a wildcard the brackets come from the raw sides instead, again including
                // the first ")" on the right.
                when(list[0].contains("(")){
                    true->firstBracketValue=list[0].substring(0,list[0].lastIndexOf("(") + 1)
                    else->firstBracketValue=""
                }
                when(list[1].contains(")")){
                    true->secondBracketValue=list[1].substring(list[1].indexOf(")"))
                    else->secondBracketValue=""
                }

                if(isWildcardPath(list[0]) && isWildcardPath(list[1])){

                    val data1=resolveValueList(list[0], USER_DATA_STACK, activity)
                    val data2=resolveValueList(list[1], USER_DATA_STACK, activity)

                    // List against list supports "=" and "!=" with the same rules as IN and NOTIN
                    // in evaluateOperatorRule.
                    if(secondClause=="=" || secondClause=="!="){
                        if(data1.size!=data2.size)
                            return "${firstBracketValue}false$secondBracketValue"
                        else{
                            data1.forEach { firstValue ->
                                if(secondClause=="=") {
                                  if(!containsMatchingValue(firstValue,data2,USER_DATA_STACK,activity))
                                    return "${firstBracketValue}false$secondBracketValue"
                                }else{
                                    if(containsMatchingValue(firstValue,data2,USER_DATA_STACK,activity))
                                        return "${firstBracketValue}false$secondBracketValue"
                                }
                            }
                            return "${firstBracketValue}true$secondBracketValue"

                        }
                    }
                }

                // ordering operators compare the single value with the range of the list
                var v1=0
                var v2=0
                var v3: String? = null
                var firstStmtList: ArrayList<String>? = null

                // The list side is resolved with resolveValueList, and the other side must resolve
                // to a single String, held in v3.
                if(isWildcardPath(list[0])) {
                    firstStmtList=resolveValueList(list[0],USER_DATA_STACK,activity)
                    val secondStmt = RuleRegistry.evaluate(list[1].trim(),USER_DATA_STACK, activity)
                    v3 = (secondStmt?:"")  as String
                }
                if(isWildcardPath(list[1])) {
                    firstStmtList=resolveValueList(list[1],USER_DATA_STACK,activity)
                    val firstStmt = RuleRegistry.evaluate(list[0].trim(),USER_DATA_STACK, activity)
                    v3 = (firstStmt?:"")  as String
                }

                try{
                    val intValues=ArrayList<Int>()
                    // Every list item must parse as an Int. A non-integer item, or an empty list
                    // (where max and min throw), ends in the catch and gives false.
                    firstStmtList!!.run {
                        for(i in 0 until size){
                            intValues.add(this[i].toInt())
                        }
                        val maxIntValue=Collections.max(intValues)
                        v1=maxIntValue
                        val minIntValue=Collections.min(intValues)
                        v2=minIntValue
                    }

                    // The single value is the left operand; with the list on the left the operator
                    // is mirrored. "<" and "<=" test it against the list's minimum, ">" and ">=" against its
                    // maximum. For list 3,7,9 and value 2, "<" gives true and ">" gives false.
                    val operator = if (isWildcardPath(list[0]) && !isWildcardPath(list[1])) when (secondClause) {
                        "<" -> ">"
                        ">" -> "<"
                        "<=" -> ">="
                        ">=" -> "<="
                        else -> secondClause
                    } else secondClause
                    // compareIntegers receives the minimum as int1 and the maximum as int2.
                    return "${firstBracketValue}${compareIntegers(v3,v2,v1,operator)}$secondBracketValue"

                } catch (ex:Exception){
                    Logger.logException(ex)
                    return "${firstBracketValue}false$secondBracketValue"
                }
            }

        }
        else
            return false.toString()

    }

    /**
     * Tests value1, parsed as a BigInteger, against the bounds: "<" and "<=" use int1, ">" and
     * ">=" use int2, and any other operator gives false. Each branch checks its operator before
     * parsing, so only the chosen branch parses. A value that is not an integer throws
     * NumberFormatException, which evaluateConditionRule catches. With int1 3, int2 9 and value
     * "10", ">=" gives true and "<" gives false.
     */
    fun compareIntegers(value1: String?, int1: Int?, int2:Int?, operator: String): Boolean {

        return when  {

            operator=="<" && BigInteger(value1!!).compareTo(BigInteger.valueOf(int1!!.toLong())) < 0-> {
                true
            }
            operator==">" && BigInteger(value1!!).compareTo(BigInteger.valueOf(int2!!.toLong())) > 0 -> {
                return   true

            }
            operator=="<=" && BigInteger(value1!!).compareTo(BigInteger.valueOf(int1!!.toLong())) <= 0 -> {

                true
            }
            operator==">=" && BigInteger(value1!!).compareTo(BigInteger.valueOf(int2!!.toLong())) >= 0 -> {

                 return  true
            }
            else -> {
                false
            }
        }
    }

    /**
     * True when v3, stripped of brackets and spaces, equals any list entry ignoring case. Each
     * entry is first stripped the same way and resolved through RuleRegistry. A List result
     * matches if any of its elements is equal; any other result is compared as a String. An empty
     * list gives false without touching v3; otherwise a null v3 throws, as do non-String results.
     */
    fun containsMatchingValue(v3:String?, list:ArrayList<String>, USER_DATA_STACK: HashMap<String, ArrayList<String>>?, activity: Activity):Boolean{

        list.forEach {
            val key = Regex("[() ]+").replace(it, "").trim()
            val secondStmt = Regex("[() ]+").replace(v3!!, "").trim()
            val firstStmt = RuleRegistry.evaluate(key,USER_DATA_STACK, activity)

        if (firstStmt is List<*>) {
                for (index in 0 until firstStmt.size) {
                    if(secondStmt.equals((firstStmt[index] ?: "") as String, ignoreCase = true))
                    return true
                }
        } else {
                if(secondStmt.equals((firstStmt ?: "") as String, ignoreCase = true))
                return true
        }
   }
 return  false
    }


    /**
     * Resolves a wildcard path to its list of values; the result of RuleRegistry.evaluate must be
     * an ArrayList, or the cast throws.
     */
    fun resolveValueList(path: String, USER_DATA_STACK: HashMap<String, ArrayList<String>>?,activity: Activity):ArrayList<String>{
        val isRange=isWildcardRange(path)
        // a [*-C] range is read as [*] and then loses the entry of the current occurrence
        val firstStmt = RuleRegistry.evaluate(when(isRange){
            true->path.trim().replace("[*-C]","[*]", true)
            else->path
        },USER_DATA_STACK, activity)
        // For a range, the entry at the current occurrence index is removed. The key after "[*" is
        // looked up in ActivityLogger.arrayStack for the current CopManager.objectType, and
        // getOccurrence turns it into the index. The list is changed in place, an index outside it
        // throws, and an empty list is returned unchanged.
        if(isRange){
            val firstStmtKey=DbMiddleware.extractKeySuffix(path,"[*")
            val index=ActivityLogger.getOccurrence((ActivityLogger.arrayStack[CopManager.objectType] as HashMap<String,String>?)?.get(firstStmtKey))
         return (firstStmt as ArrayList<String>).apply {
             if(size>0)
             this.removeAt(index)
            }
        }
    return firstStmt as ArrayList<String>
}

    fun isWildcardPath(path: String):Boolean{
          return path.contains("[*",false)
}
        /**
         * Combines the day of dateStamp with the hour and minute of timeStamp and tells whether
         * that moment is already past, in the default time zone. A blank date or time gives false;
         * text that SimpleDateFormat cannot parse throws ParseException to the caller.
         */
        fun isDateTimeBeforeNow(dateStamp: String?, timeStamp: String?): Boolean{
      val blank=AppUtils2.isBlankValue(dateStamp) || AppUtils2.isBlankValue(timeStamp)
        if(!blank) {
            val dateFormat = SimpleDateFormat("yyyy-MM-dd")
            val currentDateTime = "$dateStamp ${DateUtils.convertDateFormat(timeStamp,"HH:mm")}"

            val date = SimpleDateFormat("yyyy-MM-dd HH:mm").parse(currentDateTime)
            val now = dateFormat.parse(DateUtils.convertDateFormat(dateStamp,"yyyy-MM-dd"))

            // day from the date stamp, time of day from the time stamp
            val calendarA: Calendar = Calendar.getInstance()
            calendarA.time = now
            val calendarB: Calendar = Calendar.getInstance()
            calendarB.time = date

            // Seconds and milliseconds come from a value parsed with HH:mm, so they are zero.
            calendarA.set(Calendar.HOUR_OF_DAY, calendarB.get(Calendar.HOUR_OF_DAY))
            calendarA.set(Calendar.MINUTE, calendarB.get(Calendar.MINUTE))
            calendarA.set(Calendar.SECOND, calendarB.get(Calendar.SECOND))
            calendarA.set(Calendar.MILLISECOND, calendarB.get(Calendar.MILLISECOND))
            val result = calendarA.time

            return result.time < System.currentTimeMillis()
        }
        return false
    }

   /**
    * Replaces each token in the statement, in order, with its converted text, writing "null" for a
    * null conversion. replaceFirst is literal, so a token that appears twice is matched once per
    * pass, first the earlier copy and then the later one. The untrimmed token is searched for
    * while the trimmed one is converted, which keeps the spacing around connectors.
    */
   fun replaceRuleTokens(businessRule:String, rules:List<String>, USER_DATA_STACK: HashMap<String, ArrayList<String>>?,activity: Activity):String{
            var businessRule1=businessRule
        for (i in rules.indices) {
            // every kind of token is converted the same way, trimmed
            val convertedRule = when {
                rules[i].startsWith("VALIDATE", true) -> convertRule(rules[i].trim(), USER_DATA_STACK, activity)
                rules[i].contains("CALCULATE", true) -> convertRule(rules[i].trim(), USER_DATA_STACK, activity)
                rules[i].contains("DATE_FORMAT", true) -> convertRule(rules[i].trim(), USER_DATA_STACK, activity)
                rules[i].contains("MATH", true) -> convertRule(rules[i].trim(), USER_DATA_STACK, activity)
                rules[i].contains(" IN ") -> convertRule(rules[i].trim(), USER_DATA_STACK, activity)
                rules[i].contains(" NOTIN ") -> convertRule(rules[i].trim(), USER_DATA_STACK, activity)
                rules[i].contains("(") && rules[i].contains(")") -> convertRule(rules[i].trim(), USER_DATA_STACK, activity)
                rules[i].contains("(") -> convertRule(rules[i].trim(), USER_DATA_STACK, activity)
                rules[i].contains(")") -> convertRule(rules[i].trim(), USER_DATA_STACK, activity)
                else -> convertRule(rules[i].trim(), USER_DATA_STACK, activity)
            }
            // For "$.A = 1 && $.B > 2", if the first token resolves to true and the second to
            // false, the text becomes "true&& false", because the first token carried the space
            // before "&&".
            businessRule1 = businessRule1.replaceFirst(rules[i], convertedRule ?: "null")
        }

         businessRule1=businessRule1.replace("==","=")

     return businessRule1
    }


    /**
     * Evaluates a rule for one item of a repeated group, counter being its index. A query result
     * here is always passed through Rhino, alone or after " && ", rather than through parseBoolean
     * as evaluateBusinessRule does for a query alone.
     */
    @JvmStatic
    fun evaluateBusinessRuleForItem(activity: Activity,USER_DATA_STACK: HashMap<String, ArrayList<String>>?, ruleId: Int?, counter: Int?):Boolean{
        // SQL-style connectors and comparison words become JavaScript operators
        var ruleStatement:String?=CopManager.getBussinessRule(ruleId)?.optString("BUSSINESS_RULE_STMT")
            ?.replace(Regex(" AND "), " && ")
            ?.replace(Regex(" OR "), " || ")
            ?.replace(Regex(" and "), " && ")
            ?.replace(Regex(" or "), " || ")
            ?.replace(" LT ", " < ")
            ?.replace(" GT ", " > ")
            ?.replace(" GT= ", " >= ")
            ?.replace(" LT= ", " <= ")
        val ruleQuery=CopManager.getBussinessRule(ruleId)?.optString("BUSSINESS_RULE_QUERY")
        if(ruleStatement!=null ||!AppUtils2.isBlankValue(ruleQuery)) {
            if(ruleStatement != null){
                LogBuffer.log(LogBuffer.LogTag.BR_RULE, activity, "($ruleId): $ruleStatement")
            }
            if(ruleQuery != null && !(AppUtils2.isBlankValue(ruleQuery))){
                LogBuffer.log(LogBuffer.LogTag.BR_RULE_QUERY, activity, "($ruleId): $ruleQuery")
            }
            Logger.recordLog("BUSINESS_RULE--[ID{$ruleId}--RULE{$ruleStatement}]",activity)
            // the item index takes the place of [*], [C] or []
            ruleStatement = when {
                ruleStatement!!.contains("[*]") -> ruleStatement.replace("[*]", "[$counter]")
                ruleStatement.contains("[C]") -> ruleStatement.replace("[C]", "[$counter]")
                ruleStatement.contains("[]") -> ruleStatement.substring(0, ruleStatement.lastIndexOf("[]") + 1) +
                        counter + ruleStatement.substring(ruleStatement.lastIndexOf("[]") + 1)
                else -> ruleStatement
            }
            val list:List<String> = Regex("&& | \\|\\|").split(ruleStatement, 0)
            val replacer=replaceRuleTokens(ruleStatement, list, USER_DATA_STACK,activity)
            // As in evaluateBusinessRule: a query's text result decides alone, or joins the
            // statement as an operand after " && ".
            val queryResult = if (AppUtils2.isBlankValue(ruleQuery)) null else DbMiddleware.queryValue(Utils.resolvePipeExpressions(ruleQuery!!, activity), "false", activity.applicationContext)
            // With a blank statement the query text alone is evaluated: "true" gives true, and any
            // other text gives false or is logged as a syntax error.
            val expression = if (queryResult == null) replacer else if (AppUtils2.isBlankValue(ruleStatement)) queryResult else "$replacer && $queryResult"

              return evaluateExpression(expression,ruleStatement,activity)
        }

        // A null statement with a blank query leaves the rule satisfied.
        return true
    }

}
