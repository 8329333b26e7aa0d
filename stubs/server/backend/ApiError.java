// Stand-in for the app's backend (test helper): thrown by a handler to answer an error.
package backend;

/**
 * Thrown anywhere inside a handler; the server answers it as
 * {"errorCode": code, "message": message, "resultCode": 0, "resultMap": {}}.
 */
public class ApiError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public final String code;

	public ApiError(String code, String message) {
		super(message);
		this.code = code;
	}
}
