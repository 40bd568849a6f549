/*
 * Queues an event after each call that returns normally, carrying the call's return value. The
 * background worker later passes that event to onAfterEvent. The debug message is only built when
 * debug logging is enabled.
 */
package com.calnotro.framework.service.event.aop;

import com.calnotro.framework.service.event.ServiceEvent;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.springframework.aop.AfterReturningAdvice;

public class ServiceEventAsyncAfterAdvice extends AbstractServiceEventAsyncAdvice implements AfterReturningAdvice {

	@Override
	public void afterReturning(Object returnValue, Method method, Object[] args, Object target) throws Throwable {
		if (log.isDebugEnabled()) {
			log.debug("called: " + target.getClass().getSimpleName() + "." + method.getName()
					+ ", args: " + Arrays.toString(args)
					+ ", return: " + returnValue);
		}
		// Spring calls this only on a normal return, so calls that throw produce no event.
		putEventQueue(method, args, target, returnValue);
	}

	@Override
	protected void fireEvent(ServiceEvent event) {
		onAfterEvent(event);
	}
}
