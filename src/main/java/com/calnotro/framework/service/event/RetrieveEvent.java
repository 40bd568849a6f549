/*
 * Service event for reads that carries the looked-up object as its parameter.
 * ServiceEventListenerAdaptor dispatches it by type to its retrieve hooks. The one-argument form
 * passes a null service.
 */
package com.calnotro.framework.service.event;

public class RetrieveEvent extends ServiceEvent {
	private static final long serialVersionUID = -8577255961876436774L;

	public RetrieveEvent(Object service, Object object){
		super(service, object); 
	}

    public RetrieveEvent(Object service, String methodName, Object object) {
        super(service, methodName, object);
    }

    public RetrieveEvent(Object service, String methodName, Object oldValue, Object returnObject) {
        super(service, methodName, oldValue, returnObject);
    }

    public RetrieveEvent(Object object){
        super(null, object);
    }
}
