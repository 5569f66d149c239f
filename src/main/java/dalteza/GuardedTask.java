/*
 * Runs execute() under the owner's lock, skipping it when the thread was interrupted and sending
 * any RuntimeException to the owner's error handler before unlocking.
 */
package dalteza;

public abstract class GuardedTask implements Runnable {
  public final TaskRunner owner;

  public GuardedTask(TaskRunner owner) {
    this.owner = owner;
  }

  public void run() {
    owner.lock.lock();
    try {
      if (Thread.interrupted()) {
        return;
      }
      execute();
    } catch (RuntimeException e) {
      owner.errorHandler.handleException(e);
    } finally {
      owner.lock.unlock();
    }
  }

  public abstract void execute();

}
