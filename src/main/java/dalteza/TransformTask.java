package dalteza;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultTransform;
import com.google.android.gms.common.api.Status;

/**
 * Runs a ChainedResult's transform on a successful result: the transformed pending result hands
 * its result on to the next ChainedResult; a failed or missing transform fails the chain. The
 * result is released either way.
 */
public final class TransformTask implements Runnable {
    public final ChainedResult owner;
    public final Result result;

    public TransformTask(ChainedResult owner, Result result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        try {
            ResultTransform transform = ChainedResult.getTransform(owner);
            PendingResult next = transform.onSuccess(result);
            if (next == null) {
                owner.setFailedStatus(new Status(CommonStatusCodes.INTERNAL_ERROR, "Transform returned null"));
            } else if (owner.nextResult != null) {
                next.setResultCallback(owner.nextResult);
            }
        } catch (RuntimeException e) {
            owner.setFailedStatus(new Status(CommonStatusCodes.INTERNAL_ERROR, e.getMessage()));
        } finally {
            ChainedResult.releaseResultFor(owner, result);
        }
    }
}
