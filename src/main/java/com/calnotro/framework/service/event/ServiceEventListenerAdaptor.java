/*
 * Base listener that routes each event by its runtime type to an overloaded before or after hook
 * for insert, update, delete or retrieve. The default hooks only write a debug line, so subclasses
 * override just the hooks they need. A ServiceEvent of any other type reaches no hook and is
 * ignored.
 */
package com.calnotro.framework.service.event;

import org.apache.log4j.Logger;

public class ServiceEventListenerAdaptor implements ServiceEventListener {
	
	/**
	 * Named after the runtime subclass, so debug output shows which concrete listener ran.
	 */
	protected Logger log = Logger.getLogger(this.getClass());
	
	protected void after(InsertEvent event){log.debug("after(InsertEvent)");}
	protected void after(UpdateEvent event){log.debug("after(UpdateEvent)");}
	protected void after(DeleteEvent event){log.debug("after(DeleteEvent)");}
	protected void after(RetrieveEvent event){log.debug("after(RetrieveEvent)");}
	
	protected void before(InsertEvent event){log.debug("before(InsertEvent)");}
	protected void before(UpdateEvent event){log.debug("before(UpdateEvent)");}
	protected void before(DeleteEvent event){log.debug("before(DeleteEvent)");}
	protected void before(RetrieveEvent event){log.debug("before(RetrieveEvent)");}

	/* (non-Javadoc)
	 * @see com.calnotro.framework.service.event.ServiceEventListener#onAfterEvent(com.calnotro.framework.service.event.ServiceEvent)
	 */
	public void onAfterEvent(ServiceEvent event) {
		// The casts choose the overload at compile time. No hook takes a plain ServiceEvent, so
		// every supported type needs its own branch here and in onBeforeEvent.
		if(event instanceof InsertEvent){
			after((InsertEvent)event);
		}else if(event instanceof UpdateEvent){
			after((UpdateEvent)event);
		}else if(event instanceof DeleteEvent){
			after((DeleteEvent)event);
		}else if(event instanceof RetrieveEvent){
            after((RetrieveEvent)event);
        }

	}

	/* (non-Javadoc)
	 * @see com.calnotro.framework.service.event.ServiceEventListener#onBeforeEvent(com.calnotro.framework.service.event.ServiceEvent)
	 */
	public void onBeforeEvent(ServiceEvent event) {
		if(event instanceof InsertEvent){
			before((InsertEvent)event);
		}else if(event instanceof UpdateEvent){
			before((UpdateEvent)event);
		}else if(event instanceof DeleteEvent){
			before((DeleteEvent)event);
		}else if(event instanceof DeleteEvent){
			before((DeleteEvent)event);
		}else if(event instanceof RetrieveEvent){
            before((RetrieveEvent)event);
        }

	}

}
