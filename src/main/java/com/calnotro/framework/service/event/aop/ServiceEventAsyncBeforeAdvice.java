/*
 * Queues an event, with no return value, before each intercepted call runs. The background worker
 * later passes it to onBeforeEvent. Because that happens on another thread, the handler may run
 * after the target method has finished.
 */
package com.calnotro.framework.service.event.aop;

import com.calnotro.framework.service.event.ServiceEvent;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.springframework.aop.MethodBeforeAdvice;

public class ServiceEventAsyncBeforeAdvice extends AbstractServiceEventAsyncAdvice implements MethodBeforeAdvice {

	@Override
	public void before(Method method, Object[] args, Object target) throws Throwable {
		if (log.isDebugEnabled()) {
			log.debug("begin: " + target.getClass().getSimpleName() + "." + method.getName()
					+ ", args: " + Arrays.toString(args));
		}
		putEventQueue(method, args, target);
	}

	@Override
	protected void fireEvent(ServiceEvent event) {
		onBeforeEvent(event);
	}

}
