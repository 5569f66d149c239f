/*
 * Runs a remote call and reports its outcome through the shared TaskCompletionSource. Subclasses
 * put the call in doExecute, and execute routes every failure into the Task. A RemoteException
 * fails the Task with an ApiException built from the Status that StatusMapper derives. A
 * RuntimeException fails the Task as it is.
 */
package dalteza;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.TaskCompletionSource;

public abstract class ApiTask<T> extends ApiOperation {
   public final TaskCompletionSource<T> completer;

   public ApiTask(int id, TaskCompletionSource<T> completer) {
      super(id);
      this.completer = completer;
   }

   @Override
   public void handleStatus(Status status) {
      ApiException exception = new ApiException(status);
      this.completer.setException(exception);
   }

   @Override
   public void handleException(RuntimeException e) {
      this.completer.setException(e);
   }

   public abstract void doExecute(ConnectionManager.Connection<?> connection) throws RemoteException;

   @Override
   public final void execute(ConnectionManager.Connection<?> connection) throws DeadObjectException {
      try {
         this.doExecute(connection);
      } catch (DeadObjectException e) {
         // DeadObjectException is a subtype of RemoteException, so it must be caught first. The
         // Task fails like any other remote error, and the exception is then rethrown; it is the
         // only failure execute lets escape.
         this.handleStatus(StatusMapper.fromRemoteException(e));
         throw e;
      } catch (RemoteException e) {
         this.handleStatus(StatusMapper.fromRemoteException(e));
      } catch (RuntimeException e) {
         this.handleException(e);
      }

   }
}
