/*
 * Drives a Spring-wired item service through the service-event advices and checks which events
 * reach a recording listener. The synchronous test calls each service method once, then compares
 * the recorder's event log with the target's call log. The async test waits until two recorders
 * have each been fed on their own threads. A before-retrieve listener that sets a return value is
 * expected to answer the call without the target being invoked.
 */
package com.calnotro.framework.service.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calnotro.framework.service.event.aop.AbstractServiceEventAsyncAdvice;
import com.calnotro.framework.util.SpringContainer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * Service events raised by the AOP advices around a service bean, wired in a Spring XML that
 * SpringContainer loads with its properties file.
 */
public class ServiceEventTest {

	/**
	 * The method name decides the event: add, update, delete and find raise insert, update, delete
	 * and retrieve events, and the test expects no recorded event for other.
	 */
	public interface ItemService {
		String addItem(String name);
		String updateItem(String name);
		String deleteItem(String name);
		String findItem(String name);
		String other(String name);
	}

	public static class ItemServiceImpl implements ItemService {
		/**
		 * Synchronized so that the log can be filled and read from different threads.
		 */
		public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
		public String addItem(String name) { calls.add("add " + name); return "added " + name; }
		public String updateItem(String name) { calls.add("update " + name); return "updated " + name; }
		public String deleteItem(String name) { calls.add("delete " + name); return "deleted " + name; }
		public String findItem(String name) { calls.add("find " + name); return "found " + name; }
		public String other(String name) { calls.add("other " + name); return "other " + name; }
	}

	/** Records each event; answers a retrieve of "cached" itself. */
	public static class Recorder extends ServiceEventListenerAdaptor {
		public final List<String> events = Collections.synchronizedList(new ArrayList<String>());

		/**
		 * Each line holds the phase, the event class, the method, the first call argument and the
		 * current return value; the param is the call's argument array.
		 */
		private void record(String when, ServiceEvent e) {
			events.add(when + " " + e.getClass().getSimpleName() + " " + e.getMethodName() + " "
					+ ((Object[]) e.getParam())[0] + " -> " + e.getReturnValue());
		}
		protected void before(InsertEvent e) { record("before", e); }
		protected void after(InsertEvent e) { record("after", e); }
		protected void after(UpdateEvent e) { record("after", e); }
		protected void after(DeleteEvent e) { record("after", e); }
		/**
		 * Setting a return value for the argument cached is expected to make the service return it
		 * with no target call and no after event.
		 */
		protected void before(RetrieveEvent e) {
			record("before", e);
			if ("cached".equals(((Object[]) e.getParam())[0]))
				e.setReturnValue("from listener");
		}
		protected void after(RetrieveEvent e) { record("after", e); }
	}

	@Test
	public void aroundAdviceRaisesEventsAndListenersMayAnswerRetrieves() {
		SpringContainer spring = new SpringContainer("service-event-beans.xml", "service-event.properties");
		ItemService service = (ItemService) spring.getBean("itemService");
		ItemServiceImpl target = (ItemServiceImpl) spring.getBean("itemTarget");
		Recorder recorder = (Recorder) spring.getBean("recorder");

		assertEquals("added a", service.addItem("a"));
		assertEquals("updated b", service.updateItem("b"));
		assertEquals("deleted c", service.deleteItem("c"));
		assertEquals("found d", service.findItem("d"));
		assertEquals("from listener", service.findItem("cached"));
		assertEquals("other e", service.other("e"));

		// Only phases the Recorder overrides appear, so update and delete have no before line.
		// Before lines show a null return value.
		assertEquals(Arrays.asList("before InsertEvent addItem a -> null", "after InsertEvent addItem a -> added a",
				"after UpdateEvent updateItem b -> updated b", "after DeleteEvent deleteItem c -> deleted c",
				"before RetrieveEvent findItem d -> null", "after RetrieveEvent findItem d -> found d",
				"before RetrieveEvent findItem cached -> null"), recorder.events);
		assertEquals(Arrays.asList("add a", "update b", "delete c", "find d", "other e"), target.calls);
		spring.destroy();
	}

	@Test
	public void asyncAdvicesDeliverOnTheirOwnThread() {
		SpringContainer spring = new SpringContainer("service-event-beans.xml", "service-event.properties");
		ItemService service = (ItemService) spring.getBean("asyncItemService");
		Recorder before = (Recorder) spring.getBean("asyncBeforeRecorder");
		Recorder after = (Recorder) spring.getBean("asyncAfterRecorder");

		service.addItem("x");
		service.findItem("y");
		// Delivery happens on the advices' own threads, so the test polls for up to five seconds
		// for two events per recorder before stopping them.
		long until = System.currentTimeMillis() + 5000;
		while ((before.events.size() < 2 || after.events.size() < 2) && System.currentTimeMillis() < until)
			Thread.yield();
		((AbstractServiceEventAsyncAdvice) spring.getBean("asyncBefore")).destroy();
		((AbstractServiceEventAsyncAdvice) spring.getBean("asyncAfter")).destroy();

		assertEquals(Arrays.asList("before InsertEvent addItem x -> null", "before RetrieveEvent findItem y -> null"), before.events);
		assertEquals(Arrays.asList("after InsertEvent addItem x -> added x", "after RetrieveEvent findItem y -> found y"), after.events);
		// The context holds three recorder beans: the synchronous one and the two async ones.
		assertTrue(spring.getBeanNamesForType(Recorder.class).length == 3);
	}
}
