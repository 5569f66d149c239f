package dalteza;

/** What a ResultListener is told about a result besides its item. */
public class ResultInfo {
}
