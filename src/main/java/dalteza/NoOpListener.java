package dalteza;

/**
 * Listener for an {@link Observer3} whose hooks all do nothing.
 */
public class NoOpListener implements Observer3.ObserverListener {
    /**
     * Every hook ignores its observer, so subclasses can override only the callbacks they need.
     */
    @Override
    public void onStart(Observer3 observer) {

    }

    @Override
    public void onUpdate(Observer3 aObserver) {

    }

    @Override
    public void onEnd(Observer3 observer) {

    }
}
