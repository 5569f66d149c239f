/*
 * Constructor takes connection options and a callback but stores neither.
 */
package dalteza;

public class ConnectionParams {

	public ConnectionParams(ConnectionOptions params, ConnectionCallback callback) {
	}

}
