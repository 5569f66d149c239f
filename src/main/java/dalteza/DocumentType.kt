/*
 * Defines the document kinds that can be recognised. Each constant supplies a keyword list, a
 * variant number and a numeric code through the three abstract methods at the end. Keyword lists
 * mix plain upper-case words with regular expressions in one list, so whatever consumes them must
 * treat each entry as either text or a pattern. Every call to getKeywords builds a fresh
 * ArrayList, so a caller may change the result without affecting later calls. NO_TYPE_FOUND is the
 * fallback constant and returns an empty list.
 */
package dalteza

enum class DocumentType {
    PAN{
        override fun getKeywords(): ArrayList<String> {
            val keywordArrayList = ArrayList<String>()
            keywordArrayList.add("INCOME")
            keywordArrayList.add("TAX")
            keywordArrayList.add("DEPARTMENT")
            keywordArrayList.add("PERMANENT")
            keywordArrayList.add("ACCOUNT")
            keywordArrayList.add("NUMBER")

            return keywordArrayList;
        }

        override fun getVariant() : Int{
            return 1
        }
        override fun getCode(): Int {
            return 1
        }

    },

    AADHAAR{
        override fun getKeywords(): ArrayList<String> {
            val keywordArrayList = ArrayList<String>()
            keywordArrayList.add("UNIQUE")
            keywordArrayList.add("IDENTIFICATION")
            keywordArrayList.add("AUTHORITY")
            /**
             * 12 DIGIT REGEX
             *
             * */
            keywordArrayList.add("(\\d{4}) (\\d{4}) (\\d{4})")

            return keywordArrayList;
        }

        override fun getVariant() : Int{
            return 2
        }
        override fun getCode(): Int {
            return 2
        }

    },


    DRIVING_LICENCE{
        override fun getKeywords(): ArrayList<String> {
            val keywordArrayList = ArrayList<String>()
            keywordArrayList.add("INDIAN")
            keywordArrayList.add("UNION")
            keywordArrayList.add("DRIVING")
            keywordArrayList.add("LICENCE")
            keywordArrayList.add("LICENCED")
            keywordArrayList.add("DRIVE")
            keywordArrayList.add("FORM-7")

            keywordArrayList.add("DLNUMBER")
            return keywordArrayList;
        }

        override fun getVariant() : Int{
            return 1
        }
        override fun getCode(): Int {
            return 3
        }

    },

    VOTER_ID{
        override fun getKeywords(): ArrayList<String> {
            val keywordArrayList = ArrayList<String>()
            keywordArrayList.add("ELECTION")
            keywordArrayList.add("ELECTOR")
            keywordArrayList.add("COMMISSION")
            keywordArrayList.add("IDENTITY")
            return keywordArrayList;
        }

        override fun getVariant() : Int{
            return 2
        }

        override fun getCode(): Int {
            return 4
        }

    },

    /**
     * Fallback kind with no keywords, so no keyword can ever select it; its code is 5.
     */
    NO_TYPE_FOUND{
        override fun getKeywords(): ArrayList<String> {
            val keywordArrayList = ArrayList<String>()
            return keywordArrayList
        }

        override fun getVariant() : Int{
            return 1
        }

        override fun getCode(): Int {
            return 5
        }

    },
    PASSPORT { override fun getKeywords(): ArrayList<String> {
        val keywordArrayList = ArrayList<String>()
        keywordArrayList.add("REPUBLIC")
        keywordArrayList.add("PASSPORT")
        keywordArrayList.add("COUNTRY CODE")

        return keywordArrayList;
    }

        override fun getVariant() : Int{
            return 2
        }
        override fun getCode(): Int {
            return 6
        }

    },

    BUSINESS_CARD{
        override fun getKeywords(): ArrayList<String> {
            val keywordArrayList = ArrayList<String>()
            keywordArrayList.add("E-MAIL")
            keywordArrayList.add("EMAIL")

            keywordArrayList.add("TEL")
            keywordArrayList.add("FAX")
            keywordArrayList.add("MOB")
            keywordArrayList.add("MOBILE")

            keywordArrayList.add("E:")
            keywordArrayList.add("T:")
            keywordArrayList.add("M:")

            // Email pattern: a local part and a domain of lowercase letters, digits, dots,
            // underscores or hyphens, then an ending of 2 to 20 letters. Upper-case addresses
            // match only if the caller ignores case.
            keywordArrayList.add("(([a-z\\d\\._-]+)@([a-z\\d\\._-]+)\\.([a-z]{2,20})(\\.[a-z])?)")
            // Phone pattern: an optional bracketed or plus-prefixed group of 1 to 4 digits, then
            // two required groups and one optional group of 1 to 5 digits, each optionally
            // followed by a space or hyphen. Because groups can be a single digit, even a plain
            // run such as 12 matches, split as 1 and 2.
            keywordArrayList.add("((\\(?\\+?\\d{1,4}\\)?[\\s-]?)?(\\(?\\d{1,5}\\)?[\\s-]?)(\\(?\\d{1,5}\\)?[\\s-]?)(\\(?\\d{1,5}\\)?[\\s]?)?)")

            return keywordArrayList;
        }

        override fun getVariant() : Int{
            return 1
        }
        override fun getCode(): Int {
            return 7
        }

    }
    ;

    /** Version of the pattern used to process this document type. */
    abstract fun getVariant() : Int
    /** Keywords and patterns that identify this document type. */
    abstract fun getKeywords(): ArrayList<String>
    /**
     * Gives each constant its own value, 1 for PAN through 7 for BUSINESS_CARD in declaration
     * order, whereas getVariant repeats the values 1 and 2 across constants.
     */
    abstract fun getCode(): Int


}
