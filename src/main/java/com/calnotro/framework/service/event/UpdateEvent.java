/*
 * Service event for updates. getOldValue returns the param given to the base event, meaning the
 * object before the change. The changed object travels separately in newValue, which no
 * constructor sets.
 */
package com.calnotro.framework.service.event;

public class UpdateEvent extends ServiceEvent {
	private static final long serialVersionUID = 6653636792510654078L;
	/**
	 * Stays null until setNewValue is called.
	 */
	private Object newValue;
	/**
	 * @param param 修改前的对象
	 */
	public UpdateEvent(Object service, Object param) {
        super(service, param);
    }

    public UpdateEvent(Object service, String methodName, Object param) {
        super(service, methodName, param);
    }

    public UpdateEvent(Object service, String methodName, Object oldValue, Object returnObject) {
        super(service, methodName, oldValue, returnObject);
    }

    public Object getOldValue(){
		return getParam();
	}
	/**
	 * @param newValue the newValue to set
	 */
	public void setNewValue(Object newValue) {
		this.newValue = newValue;
	}
	/**
	 * @return the newValue
	 */
	public Object getNewValue() {
		return newValue;
	}
	
	
}
