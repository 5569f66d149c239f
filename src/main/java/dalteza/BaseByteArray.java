package dalteza;

import android.os.Binder;
import android.os.IBinder;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

import java.util.Arrays;

/**
 * Holder of a byte array that subclasses hand out through getBytes.
 */
public abstract class BaseByteArray extends Binder implements PayloadService {
    public final int hash;

    public BaseByteArray(byte[] bytes) {
        hash = Arrays.hashCode(bytes);
        attachInterface(this, DESCRIPTOR);
    }

    public abstract byte[] getBytes();

    /** The bytes, wrapped, as the binder hands them on. */
    @Override
    public IObjectWrapper getPayload() {
        return ObjectWrapper.wrap(getBytes());
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
