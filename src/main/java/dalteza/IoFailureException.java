/*
 * Checked exception whose getCause override narrows the return type to IOException.
 */
package dalteza;

import java.io.IOException;

public final class IoFailureException extends Exception
{
	public IOException getCause()
	{
		throw null;
	}
}
