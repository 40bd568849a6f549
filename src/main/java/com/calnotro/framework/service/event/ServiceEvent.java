package com.calnotro.framework.service.event;

import java.io.Serializable;

/**
 * An event raised around a service call: the service, the method name, its parameter and, once
 * the call has run (or a before-listener has answered it), the return value.
 */
public class ServiceEvent implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * transient: a deserialized event has service null; param and returnValue must themselves be
	 * serializable.
	 */
	private transient Object service;
	private String methodName;
	private Object param;
	private Object returnValue;

	public ServiceEvent(Object service, Object param) {
		// methodName stays null with this constructor.
		this(service, null, param, null);
	}

	public ServiceEvent(Object service, String methodName, Object param) {
		this(service, methodName, param, null);
	}

	public ServiceEvent(Object service, String methodName, Object param, Object returnValue) {
		this.service = service;
		this.methodName = methodName;
		this.param = param;
		this.returnValue = returnValue;
	}

	public Object getService() {
		return service;
	}

	public String getMethodName() {
		return methodName;
	}

	public Object getParam() {
		return param;
	}

	public Object getReturnValue() {
		return returnValue;
	}

	/**
	 * Settable after construction so the result can be filled in once it is known.
	 */
	public void setReturnValue(Object returnValue) {
		this.returnValue = returnValue;
	}
}
