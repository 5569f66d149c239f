/*
 * Declares the storage operations a SQLite-backed store provides: queries, transactions,
 * single-value lookups, grouped and row loads, and writes, updates, flags and deletions. Most of
 * them take a string as their first argument.
 */
package dalteza

import io.requery.android.database.sqlite.SQLiteDatabase
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap

interface DatabaseStore {

    fun query(tab: String, where: String, f: String, group: String?, orderby: String?): Any?

    fun <T, R> transact(dbBlock: (SQLiteDatabase?) -> T, resultBlock: (T) -> R): R?

    fun getValue(s: String, fld: String): String?

    fun findValue(s: String, fld: String, where: String, v: String): String?

    fun fetchValue(s: String, fld: String, where: HashMap<String, String>, orderBy: String?, s1: String?): String?

    fun loadGrouped(s: String): LinkedHashMap<String, ArrayList<String>>?

    fun store(s: String, rows: HashMap<String, String>)

    /**
     * Takes a where map alongside the values, unlike store and update, which take only the values.
     */
    fun storeMerged(s: String, rows: HashMap<String, String>, where: HashMap<String, String>)

    fun setFlag(s: String, f: Boolean)

    fun deleteKeys(arrayList: ArrayList<String>)

    fun remove(s: String)

    fun update(s: String, rows: HashMap<String, String>)

    fun loadRows(s: String): ArrayList<HashMap<String, String>>
}
