package dalteza;

import android.os.DeadObjectException;

import com.google.android.gms.common.api.Status;

/**
 * An operation run on a service connection (ApiTask): its type, and what it does with a failure
 * status, an exception, and the connection it executes on.
 */
public abstract class ApiOperation {
    public final int type;

    public ApiOperation(int type) {
        this.type = type;
    }

    public abstract void handleStatus(Status status);

    public abstract void handleException(RuntimeException e);

    public abstract void execute(ConnectionManager.Connection<?> connection) throws DeadObjectException;
}
