package dalteza;

/** The item a ResultListener is handed on a result. */
public class ResultItem {
}
