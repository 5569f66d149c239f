package dalteza;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Releasable;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.ResultCallbacks;
import com.google.android.gms.common.api.ResultTransform;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.Preconditions;

import java.lang.ref.WeakReference;

/**
 * A {@link PendingResult} that forwards the results of another PendingResult, passing them
 * through a transform when one is set.
 *
 * @param <R> the type of Result provided by this PendingResult.
 */
public final class ChainedResult<R extends Result> extends PendingResult<R>
        implements ResultCallback<R> {
    /**
     * The lock guarding the result state and the callbacks.
     */
    public Object lock;
    /**
     * Volatile because clearCallbacks sets it to null without taking the lock, so a thread about
     * to deliver sees the change at once.
     */
    public volatile ResultCallbacks<? super R> callbacks;
    /**
     * Held weakly, so the chain does not keep the client alive; once the client is collected,
     * nothing more is delivered.
     */
    public WeakReference<GoogleApiClient> clientRef;
    /**
     * The failure status set on this result.
     */
    public Status status;
    /**
     * The user's transform, applied to successful results and to failures.
     */
    public ResultTransform<? super R, ? extends Result> transform;
    /**
     * The ChainedResult that receives the transformed failure status.
     */
    public ChainedResult<? extends Result> nextResult;
    public ResultHolder resultHolder;

    @Override
    public final void onResult(R r) {
        synchronized (lock) {
            // When t() holds on the status, the result goes to the transform or the callbacks.
            // Otherwise its status becomes this result's failure and the result is released.
            if (r.getStatus().isSuccess()) {
                if (transform != null) {
                    // The transform is submitted as a task rather than applied here inside the
                    // lock.
                    TransformExecutors.getExecutor().submit(new TransformTask(this, r));
                } else if (canDeliver()) {
                    callbacks.onSuccess(r);
                }
            } else {
                setFailedStatus(r.getStatus());
                releaseResult(r);
            }
        }
    }

    public final void onFailure(Status status) {
        synchronized (lock) {
            // With a transform set, nextResult must be non-null, and these callbacks never see the
            // failure.
            if (transform != null) {
                // Return a failure to the next result allows the failure to cascade down.
                Status status2 = transform.onFailure(status);
                Preconditions.checkNotNull(status2, "onFailure must not return null");
                nextResult.setFailedStatus(status2);
            } else if (canDeliver()) {
                callbacks.onFailure(status);
            }
        }
    }

    /**
     * Results are delivered only while callbacks are set and the client is still alive.
     */
    public final boolean canDeliver() {
        GoogleApiClient client = clientRef.get();
        return (callbacks != null && client != null);
    }

    /**
     * Releases the given result if it is {@link Releasable}; a failure to release is ignored.
     */
    public static void releaseResult(Result r2) {
        if (r2 instanceof Releasable) {
            try {
                ((Releasable) r2).release();
            } catch (RuntimeException e) {
                String valueOf = String.valueOf(r2);
                new StringBuilder(valueOf.length() + 18).append("Unable to release ").append(valueOf).toString();
            }
        }
    }

    /**
     * Stores the failure status and passes it on to {@link #onFailure(Status)}.
     */
    public final void setFailedStatus(Status status) {
        // onFailure locks the same object again; Java monitors are reentrant, so this nested entry
        // does not block.
        synchronized (lock) {
            this.status = status;
            onFailure(status);
        }
    }

    public final void clearCallbacks() {
        callbacks = null;
    }

    public static WeakReference getClientRef(ChainedResult result) {
        return result.clientRef;
    }

    public static ResultHolder getResultHolder(ChainedResult result) {
        return result.resultHolder;
    }

    public static ResultTransform getTransform(ChainedResult result) {
        return result.transform;
    }

    public static void releaseResultFor(ChainedResult result, Result r2) {
        releaseResult(r2);
    }
}
