/*
 * Holds no fields; its constructor accepts a base url, a token url and a key.
 */
package dalteza;

public class ServerConfig {

    public ServerConfig(String baseUrl, String tokenUrl, String authKey) {
    }
}
