package com.calnotro.framework.base.exception;

/**
 * Checked application error with an error code (a message-source key), its message arguments and
 * a default message.
 */
public class BaseAppException extends Exception {
	private static final long serialVersionUID = 1L;

	private String errorCode;
	private String defaultMessage;
	private Object[] args;

	public BaseAppException(String errorCode) {
		this(errorCode, null, null, null);
	}

	public BaseAppException(String errorCode, Object[] args) {
		this(errorCode, null, null, args);
	}

	public BaseAppException(String errorCode, String defaultMessage, Throwable cause, Object[] args) {
		// Only the cause goes to the superclass, so super.getMessage() is the cause's toString, or
		// null without a cause.
		super(cause);
		this.errorCode = errorCode;
		this.defaultMessage = defaultMessage;
		this.args = args;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public Object[] getArgs() {
		return args;
	}

	/**
	 * The default message, else the error code.
	 */
	public String getMessage() {
		// The default message comes first, then the error code, then the cause's text.
		if (defaultMessage != null)
			return defaultMessage;
		return errorCode != null ? errorCode : super.getMessage();
	}
}
