package dalteza;

/** The API that a ResultDispatcher call is made for. */
public class jm1 {
}
