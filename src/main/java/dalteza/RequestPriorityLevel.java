package dalteza;

/**
 * Volley priority of a request (EncryptedStringRequest maps it one to one).
 */
public enum RequestPriorityLevel {
    LOW,
    NORMAL,
    HIGH,
    IMMEDIATE
}
