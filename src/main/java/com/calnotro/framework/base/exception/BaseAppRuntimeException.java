/*
 * Unchecked exception carrying an error code, optional message arguments, an optional default
 * message and a cause. Every constructor except the first two funnels into the four-argument one,
 * passing null for whatever it omits. getMessage then picks the default message, else the code,
 * else the superclass message.
 */
package com.calnotro.framework.base.exception;

/**
 * Unchecked application error with an error code (a message-source key), its message arguments and
 * a default message.
 */
public class BaseAppRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private String errorCode;
	private String defaultMessage;
	private Object[] args;

	/**
	 * This form and the cause-only form leave the code, default message and arguments null.
	 * getMessage then falls back to the superclass message, which is null here and the cause's
	 * toString for the cause form.
	 */
	public BaseAppRuntimeException() {
		super();
	}

	public BaseAppRuntimeException(Throwable cause) {
		super(cause);
	}

	public BaseAppRuntimeException(String errorCode) {
		this(errorCode, null, null, null);
	}

	public BaseAppRuntimeException(String errorCode, Object[] args) {
		this(errorCode, null, null, args);
	}

	public BaseAppRuntimeException(String errorCode, Throwable cause) {
		this(errorCode, null, cause, null);
	}

	public BaseAppRuntimeException(String errorCode, Throwable cause, Object[] args) {
		this(errorCode, null, cause, args);
	}

	public BaseAppRuntimeException(String errorCode, String defaultMessage) {
		this(errorCode, defaultMessage, null, null);
	}

	public BaseAppRuntimeException(String errorCode, String defaultMessage, Object[] args) {
		this(errorCode, defaultMessage, null, args);
	}

	public BaseAppRuntimeException(String errorCode, String defaultMessage, Throwable cause) {
		this(errorCode, defaultMessage, cause, null);
	}

	/**
	 * All other coded constructors end here. super(cause) with a null cause leaves the superclass
	 * message null.
	 */
	public BaseAppRuntimeException(String errorCode, String defaultMessage, Throwable cause, Object[] args) {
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
		if (defaultMessage != null)
			return defaultMessage;
		// For example, new BaseAppRuntimeException("order.empty") reports order.empty, but adding
		// the default message "no items" makes it report no items.
		return errorCode != null ? errorCode : super.getMessage();
	}
}
