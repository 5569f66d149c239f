package dalteza

/**
 *  Labels a call as non-blocking or probably blocking.
 */
enum class BlockingMode {
	NON_BLOCKING,
	/**
	 * Marks a call as likely, not certainly, blocking.
	 */
	PROBABLY_BLOCKING
}
