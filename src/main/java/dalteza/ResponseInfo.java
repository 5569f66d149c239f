package dalteza;

/** What a ResultCallback3 is told about a response besides its result. */
public class ResponseInfo {
}
