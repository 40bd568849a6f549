/*
 * Service event for insertions that carries the inserted object as its parameter.
 * ServiceEventListenerAdaptor dispatches it by type to its insert hooks. The one-argument form
 * passes a null service.
 */
package com.calnotro.framework.service.event;

public class InsertEvent extends ServiceEvent {
	private static final long serialVersionUID = -8577255961876436774L;

	public InsertEvent(Object service, Object insertValue){
		super(service, insertValue);
	}

    public InsertEvent(Object service, String methodName, Object insertValue) {
        super(service, methodName, insertValue);
    }

    public InsertEvent(Object service, String methodName, Object insertValue, Object returnObject) {
        super(service, methodName, insertValue, returnObject);
    }

    public InsertEvent(Object insertValue){
        super(null, insertValue);
    }
}
