/*
 * Declares a generic data-service contract over entity type T: insert, update and delete by
 * entity, by id or by parameter map, lookup by id, counting, and paged listing into a PageList,
 * plus an event-handler accessor.
 */
package com.calnotro.framework.base.db;

import com.calnotro.framework.service.event.ServiceEventHandler;
import com.calnotro.framework.util.PageList;

import java.util.Map;

public interface BaseService<T> {
	ServiceEventHandler getEventHandler();
	
	void insert(T t);
	
	int update(T t);
	
	int update(Map<String, Object> paraMap);
	
	int delete(Map<String, Object> paraMap);
	
	int delete(Object id);

	T getById(Object id);
	
	int getCount(Map<String, Object> paraMap);
	
	PageList<T> getList(Map<String, Object> paraMap, int pageIndex, int pageSize, boolean isTotalCount);
	
	PageList<T> getList(Map<String, Object> paraMap, int pageIndex, int pageSize);
	
}
