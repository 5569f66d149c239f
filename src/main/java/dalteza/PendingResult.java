package dalteza;

import com.google.android.gms.common.api.Result;

/** A result still to come (ChainedResult), of the Result type R. */
public abstract class PendingResult<R extends Result> {
}
