package dalteza;

/** A record that a JsonRecordConverter turns into JSON. */
public interface JsonRecord {
}
