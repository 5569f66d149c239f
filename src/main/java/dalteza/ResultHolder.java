package dalteza;

/** What ChainedResult holds its transformed result in. */
public class ResultHolder {
}
