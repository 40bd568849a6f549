/*
 * Classifies an intercepted service method as an insert, update, delete or retrieve event by
 * matching its name against four regular expressions, tried in that order. The advice subclasses
 * call createEvent and pass the result to the before and after callbacks inherited from
 * ServiceEventHandler. Each pattern can be replaced through its setter, which changes how later
 * calls are classified.
 */
package com.calnotro.framework.service.event.aop;

import com.calnotro.framework.service.event.DeleteEvent;
import com.calnotro.framework.service.event.InsertEvent;
import com.calnotro.framework.service.event.RetrieveEvent;
import com.calnotro.framework.service.event.ServiceEvent;
import com.calnotro.framework.service.event.ServiceEventHandler;
import com.calnotro.framework.service.event.UpdateEvent;

import java.lang.reflect.Method;

import org.apache.log4j.Logger;

public abstract class AbstractServiceEventAdvice extends ServiceEventHandler {

	/**
	 * The logger is taken from the runtime class, so log lines carry the concrete advice subclass
	 * name.
	 */
	protected Logger log = Logger.getLogger(this.getClass());
	/**
	 * Each pattern must match the whole name because String.matches is used, so the trailing ".*"
	 * is required. Matching is case-sensitive: "addUser" is an insert, while "AddUser" and
	 * "readUser" match nothing.
	 */
	private String insertMethodPattern = "^(insert|add|create).*";
	private String updateMethodPattern = "^(update|modify|change).*";
	private String deleteMethodPattern = "^(delete|remove).*";
	private String retrieveMethodPattern = "^(get|retrieve|find|search).*";

	protected ServiceEvent createEvent(Method method, Object[] args, Object target) {
		return createEvent(method, args, target, null);
	}

	/**
	 * The first pattern that matches wins, so a name that matches two replaced patterns gets the
	 * earlier type. The method returns null when nothing matches, and every caller must treat null
	 * as "no event". The three-argument overload passes a null returnValue because it is used
	 * before the target has run.
	 */
	protected ServiceEvent createEvent(Method method, Object[] args, Object target, Object returnValue) {
		String methodName = method.getName();
		ServiceEvent event = null;
		if (methodName.matches(insertMethodPattern)) {
			event = new InsertEvent(target, methodName, args, returnValue);
		} else if (methodName.matches(updateMethodPattern)) {
			event = new UpdateEvent(target, methodName, args, returnValue);
		} else if (methodName.matches(deleteMethodPattern)) {
			event = new DeleteEvent(target, methodName, args, returnValue);
		} else if (methodName.matches(retrieveMethodPattern)) {
			event = new RetrieveEvent(target, methodName, args, returnValue);
		} else {
			log.warn("no matched, method:" + methodName);
		}
		return event;
	}

	/**
	 * @return the insertMethodPattern
	 */
	public String getInsertMethodPattern() {
		return insertMethodPattern;
	}

	/**
	 * @param insertMethodPattern
	 *            the insertMethodPattern to set
	 */
	public void setInsertMethodPattern(String insertMethodPattern) {
		this.insertMethodPattern = insertMethodPattern;
	}

	/**
	 * @return the updateMethodPattern
	 */
	public String getUpdateMethodPattern() {
		return updateMethodPattern;
	}

	/**
	 * @param updateMethodPattern
	 *            the updateMethodPattern to set
	 */
	public void setUpdateMethodPattern(String updateMethodPattern) {
		this.updateMethodPattern = updateMethodPattern;
	}

	/**
	 * @return the deleteMethodPattern
	 */
	public String getDeleteMethodPattern() {
		return deleteMethodPattern;
	}

	/**
	 * @param deleteMethodPattern
	 *            the deleteMethodPattern to set
	 */
	public void setDeleteMethodPattern(String deleteMethodPattern) {
		this.deleteMethodPattern = deleteMethodPattern;
	}

	/**
	 * @return the retrieveMethodPattern
	 */
	public String getRetrieveMethodPattern() {
		return retrieveMethodPattern;
	}

	/**
	 * @param retrieveMethodPattern
	 *            the retrieveMethodPattern to set
	 */
	public void setRetrieveMethodPattern(String retrieveMethodPattern) {
		this.retrieveMethodPattern = retrieveMethodPattern;
	}

}
