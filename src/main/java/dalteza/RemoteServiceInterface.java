/*
 * Empty binder interface that adds no methods beyond IInterface's asBinder.
 */
package dalteza;

import android.os.IInterface;

public interface RemoteServiceInterface extends IInterface
{

}
