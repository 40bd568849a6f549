/*
 * Listener that receives service events through a before hook and an after hook.
 */
package com.calnotro.framework.service.event;

public interface ServiceEventListener {
	public void onAfterEvent(ServiceEvent event);

	public void onBeforeEvent(ServiceEvent event);

}
