package dalteza;

import com.google.android.gms.common.api.Api;

/** A connected client whose F() gives the value that ResultDispatcher completes its task with. */
public interface by0 extends Api.AnyClient {
    Object F();
}
