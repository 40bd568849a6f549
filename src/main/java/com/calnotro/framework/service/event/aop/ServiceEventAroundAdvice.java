/*
 * Wraps each intercepted call on the caller's thread. For a classified call it runs onBeforeEvent,
 * then the target method, then onAfterEvent with the result stored on the event. Unclassified
 * calls simply proceed.
 */
package com.calnotro.framework.service.event.aop;

import com.calnotro.framework.service.event.RetrieveEvent;
import com.calnotro.framework.service.event.ServiceEvent;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

public class ServiceEventAroundAdvice extends AbstractServiceEventAdvice implements MethodInterceptor {

	@Override
	public Object invoke(MethodInvocation invocation) throws Throwable {
		Object returnValue = null;
		ServiceEvent event = createEvent(invocation.getMethod(), invocation.getArguments(), invocation.getThis());
		// A name that matches no pattern fires no callbacks.
		if (event == null) {
			return invocation.proceed();
		}

		onBeforeEvent(event);
		if (event instanceof RetrieveEvent) {
			// 若前置处理已提供返回值，则直接返回，不再调用目标方法
			returnValue = ((RetrieveEvent) event).getReturnValue();
			if (returnValue != null) {
				return returnValue;
			}
		}

		returnValue = invocation.proceed();
		// If proceed throws, or a retrieve returns early above, onAfterEvent is not called.
		event.setReturnValue(returnValue);
		onAfterEvent(event);
		return returnValue;
	}
}
