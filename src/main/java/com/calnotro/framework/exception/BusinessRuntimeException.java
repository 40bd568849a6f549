/*
 * Unchecked business-error exception with no state or logic of its own: each constructor forwards
 * its arguments unchanged to BaseAppRuntimeException, so it carries the same error code, default
 * message, cause and message arguments.
 */
package com.calnotro.framework.exception;

import com.calnotro.framework.base.exception.BaseAppRuntimeException;

public class BusinessRuntimeException extends BaseAppRuntimeException {
	private static final long serialVersionUID = 1325601692472497460L;
	
	public BusinessRuntimeException(Exception parentException) {
        super(parentException);
    }

	public BusinessRuntimeException() {
        super();
    }

	/**
	 * BaseAppExceptionHandler resolves the error code and args through the application context's
	 * messages. When the code has no matching key, it logs a warning and falls back to the
	 * exception's own message.
	 */
	public BusinessRuntimeException(String errorCode, Object[] args) {
		super(errorCode, args);
	}

	public BusinessRuntimeException(String errorCode, String defaultMessage,
			Object[] args) {
		super(errorCode, defaultMessage, args);
	}

	public BusinessRuntimeException(String errorCode, String defaultMessage,
			Throwable cause, Object[] args) {
		super(errorCode, defaultMessage, cause, args);
	}

	public BusinessRuntimeException(String errorCode, String defaultMessage,
			Throwable cause) {
		super(errorCode, defaultMessage, cause);
	}

	public BusinessRuntimeException(String errorCode, String defaultMessage) {
		super(errorCode, defaultMessage);
	}

	public BusinessRuntimeException(String errorCode, Throwable cause,
			Object[] args) {
		super(errorCode, cause, args);
	}

	public BusinessRuntimeException(String errorCode, Throwable cause) {
		super(errorCode, cause);
	}

	public BusinessRuntimeException(String errorCode) {
		super(errorCode);
	}

	public BusinessRuntimeException(Throwable cause) {
		super(cause);
	}
	
	
    
    
}
