package model;

/**
 * A reply body read as an error: {"error":{"message":"..."}} (the 401/404/422 bodies).
 */
public class ErrorResponse {
	/**
	 * Null when the body has no error object, so check it before calling getMessage.
	 */
	private Error error;

	public Error getError() { return error; }

	public static class Error {
		private String message;

		public String getMessage() { return message; }
	}
}
