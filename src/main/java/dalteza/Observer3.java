package dalteza;

/** An observed run whose start, updates and end go to its ObserverListener. */
public abstract class Observer3 {
    public interface ObserverListener {
        void onStart(Observer3 observer);

        void onUpdate(Observer3 observer);

        void onEnd(Observer3 observer);
    }
}
