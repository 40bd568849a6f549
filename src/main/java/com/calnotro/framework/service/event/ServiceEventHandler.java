/*
 * Composite listener that passes each before or after event to every registered listener in
 * registration order, so it can stand wherever a single listener is expected.
 */
package com.calnotro.framework.service.event;

import java.util.ArrayList;
import java.util.List;

public class ServiceEventHandler implements ServiceEventListener {
	private List<ServiceEventListener> listeners = new ArrayList<ServiceEventListener>();

	public void addListener(ServiceEventListener listener){
		listeners.add(listener);
	}

	public void setListeners(List<ServiceEventListener> listeners){
        // Appends to the current list instead of replacing it. A listener given twice is notified
        // twice.
        this.listeners.addAll(listeners);
    } 

	public void removeListener(ServiceEventListener listener){
		listeners.remove(listener);
	}

	public void onAfterEvent(ServiceEvent event) {
		for (ServiceEventListener listener : listeners){
			listener.onAfterEvent(event);
		}

	}

	public void onBeforeEvent(ServiceEvent event) {
		for (ServiceEventListener listener : listeners){
			listener.onBeforeEvent(event);
		}

	}

}
