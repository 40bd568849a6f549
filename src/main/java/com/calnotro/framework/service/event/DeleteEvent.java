/*
 * Service event for deletions that carries the removed object as its parameter.
 * ServiceEventListenerAdaptor dispatches it by type to its delete hooks. The one-argument form
 * passes a null service.
 */
package com.calnotro.framework.service.event;

public class DeleteEvent extends ServiceEvent {
	private static final long serialVersionUID = 2712486694245596660L;

	public DeleteEvent(Object service, Object oldValue){
		super(service, oldValue);
	}

    public DeleteEvent(Object service, String methodName, Object oldValue) {
        super(service, methodName, oldValue);
    }

	public DeleteEvent(Object service, String methodName, Object oldValue, Object returnObject) {
        super(service, methodName, oldValue, returnObject);
    }

    public DeleteEvent(Object oldValue){
        super(null, oldValue);
    }
}
