package model;

/**
 * The "head" of every ad server reply: code 200 is success, anything else an error with its message.
 */
public class ResponseHead {
	/**
	 * Only 200 means success. errorCode and errorMessage have setters, unlike the other fields, so
	 * they can be filled after parsing.
	 */
	private int code;
	private String message;
	private int errorCode;
	private String errorMessage;
	private int subCode;
	private String subMessage;

	public int getCode() { return code; }
	public String getMessage() { return message; }
	public int getErrorCode() { return errorCode; }
	public void setErrorCode(int errorCode) { this.errorCode = errorCode; }
	public String getErrorMessage() { return errorMessage; }
	public void setErrorMessage(String errorMessage) { this.errorMessage = errorMessage; }
	public int getSubCode() { return subCode; }
	public String getSubMessage() { return subMessage; }
}
