package com.calnotro.framework.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.calnotro.framework.base.exception.BaseAppException;
import com.calnotro.framework.exception.BusinessRuntimeException;
import com.calnotro.framework.exception.handler.BaseAppExceptionHandler;
import com.calnotro.framework.service.AdvancedAuditService;
import com.calnotro.framework.service.AuditService;
import com.calnotro.framework.util.PageList;
import com.calnotro.framework.web.controller.AuditServiceController;
import com.calnotro.framework.web.controller.SquidController;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.springframework.context.support.StaticApplicationContext;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.servlet.DispatcherServlet;
import org.springframework.web.servlet.ModelAndView;

public class ControllerTest {

	/**
	 * Parameters come as name, value pairs. The view name is checked on every call, errors
	 * included, and the outcome is read from the model's result entry.
	 */
	private ModelAndView squid(SquidController controller, String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/admin/squid");
		for (int i = 0; i < params.length; i += 2)
			request.addParameter(params[i], params[i + 1]);
		ModelAndView mv = controller.handleRequest(request, new MockHttpServletResponse());
		assertEquals("squidView", mv.getViewName());
		return mv;
	}

	private SquidController squidController(String host, String ips) {
		SquidController controller = new SquidController();
		controller.setSquidView("squidView");
		// The map value is a comma-separated list of squid IPs, each optionally with a port.
		controller.setSquidIpMap(Collections.singletonMap(host, ips));
		return controller;
	}

	/** Purges through the squid that test.sh starts on 127.0.0.1:80, with an origin server of the test's own. */
	@Test
	public void squidPurgesCachedUrlsAndShowsCacheManagerPages() throws Exception {
		// Port 0 lets the system pick a free port. Every page is marked cacheable for ten minutes
		// so that the squid can keep it.
		HttpServer origin = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		origin.createContext("/", exchange -> {
			byte[] body = ("page " + exchange.getRequestURI()).getBytes();
			exchange.getResponseHeaders().add("Cache-Control", "public, max-age=600");
			exchange.getResponseHeaders().add("Last-Modified", "Mon, 01 Jan 2024 00:00:00 GMT");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		origin.start();
		try {
			String base = "http://127.0.0.1:" + origin.getAddress().getPort() + "/p";
			// Fetching p1.html through the proxy caches it; p2.html is never fetched.
			HttpURLConnection conn = (HttpURLConnection) new URL(base + "1.html").openConnection(
					new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 80)));
			try (InputStream in = conn.getInputStream()) {
				assertEquals(200, conn.getResponseCode());
				in.readAllBytes();
			}
			Thread.sleep(300);
			SquidController controller = squidController("127.0.0.1", "127.0.0.1");
			// The [1-2] range expands to p1.html and p2.html. The cached page purges with 200 and
			// the uncached one with 404, each tagged with the squid IP, and the result ends with
			// OK.
			String result = (String) squid(controller, "cmd", "purge", "url", base + "[1-2].html").getModel().get("result");
			assertTrue(result, result.contains("<h5>purge " + base + "1.html:</h5>\nsquid:127.0.0.1:200<br/>"));
			assertTrue(result, result.contains("<h5>purge " + base + "2.html:</h5>\nsquid:127.0.0.1:404<br/>"));
			assertTrue(result, result.endsWith("<h5>OK!</h5>\n"));

			// info fetches a cache manager page from each squid of the host; the header names the
			// squid and the HTTP status.
			String info = (String) squid(controller, "cmd", "info", "host", "127.0.0.1").getModel().get("result");
			assertTrue(info, info.startsWith("<h5>127.0.0.1 command:info, return code:200</h5>"));
			assertTrue(info, info.contains("Squid Object Cache"));

			// An IP with an explicit port is used as given and shown with its port.
			assertTrue(((String) squid(squidController("127.0.0.1", "127.0.0.1:80"), "cmd", "info", "host", "127.0.0.1").getModel().get("result"))
					.startsWith("<h5>127.0.0.1:80 command:info, return code:200</h5>"));
			// This socket accepts one connection and closes it at once, so the squid sends no
			// reply and the return code shows as null.
			try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
				new Thread(() -> {
					try {
						silent.accept().close();
					} catch (java.io.IOException e) {
					}
				}).start();
				assertTrue("a squid that answers nothing", ((String) squid(squidController("127.0.0.1", "127.0.0.1:" + silent.getLocalPort()),
						"cmd", "info", "host", "127.0.0.1").getModel().get("result")).contains("return code:null"));
			}
			// Parameters echoed in error messages are HTML-escaped, as a&amp;b and no&lt;url&gt;
			// show.
			assertTrue(((String) squid(controller, "cmd", "info", "host", "a&b").getModel().get("result"))
					.contains("ERROR: no squid for the host:a&amp;b"));
			assertTrue(((String) squid(controller, "cmd", "purge").getModel().get("result")).contains("ERROR: no url parameter"));
			assertTrue(((String) squid(controller, "cmd", "purge", "url", "no<url>").getModel().get("result")).contains("ERROR: not valid url: no&lt;url&gt;"));
			assertTrue(((String) squid(controller, "cmd", "info").getModel().get("result")).contains("ERROR: no host parameter"));
			assertTrue(((String) squid(controller, "cmd", "addIp", "host", "h").getModel().get("result")).contains("ERROR: no host or ips parameter"));
		} finally {
			origin.stop(0);
		}
	}

	@Test
	public void squidIpsAreAddedAndRemovedWhole() throws Exception {
		SquidController controller = squidController("shop.example", "10.0.0.12");
		squid(controller, "cmd", "addIp", "host", "shop.example", "ips", "10.0.0.1,10.0.0.12");
		assertEquals("10.0.0.12,10.0.0.1", controller.getSquidIpMap().get("shop.example"));
		squid(controller, "cmd", "addIp", "host", "new.example", "ips", "10.0.0.3");
		assertEquals("10.0.0.3", controller.getSquidIpMap().get("new.example"));
		squid(controller, "cmd", "removeIp", "host", "shop.example", "ips", "10.0.0.1");
		assertEquals("10.0.0.12", controller.getSquidIpMap().get("shop.example"));
		// Removing a host's last IP drops the host entry altogether.
		squid(controller, "cmd", "removeIp", "host", "shop.example", "ips", "10.0.0.12");
		assertTrue(!controller.getSquidIpMap().containsKey("shop.example"));
		// With no cmd parameter the model has no result.
		assertSame(null, squid(controller).getModel().get("result"));
	}

	/** An audit service as the calling program supplies it. */
	static class Audits implements AdvancedAuditService {
		/**
		 * Records each call in order so that the test can check how the controller parsed the
		 * parameters.
		 */
		final List<String> calls = new ArrayList<String>();
		public PageList getAudited(int auditStatus, int pageNo, int pageSize) {
			calls.add("get " + auditStatus + " " + pageNo + " " + pageSize);
			return new PageList(pageNo, pageSize, 0);
		}
		public PageList getAudited(int auditStatus, Map condition, int pageNo, int pageSize) { return null; }
		public int audit(Serializable[] refKeys, int status) { calls.add("audit " + Arrays.toString(refKeys) + " " + status); return refKeys.length; }
		public int audit(String entityName, int status) { return 0; }
		public void addBlackList(Serializable[] refKeys) { calls.add("black " + Arrays.toString(refKeys)); }
		public void removeNotPassed(Serializable[] refKeys) { calls.add("remove " + Arrays.toString(refKeys)); }
	}

	private ModelAndView audit(AuditService service, String... params) throws Exception {
		AuditServiceController controller = new AuditServiceController();
		controller.setAuditService(service);
		controller.setErrorView("error");
		controller.setListView("list");
		controller.setReturnUrl("/back");
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/admin/audit");
		for (int i = 0; i < params.length; i += 2)
			request.addParameter(params[i], params[i + 1]);
		return controller.handleRequest(request, new MockHttpServletResponse());
	}

	@Test
	public void auditControllerPagesAuditsAndNeedsAnAdvancedServiceToDelete() throws Exception {
		Audits audits = new Audits();
		ModelAndView mv = audit(audits, "todo", "get", "auditFlag", "2", "pageNo", "3");
		assertEquals("list", mv.getViewName());
		assertEquals("/admin/audit", mv.getModel().get("returnUrl"));
		assertEquals("redirect:/back", audit(audits, "contentId", "7", "contentId", "8", "auditFlag", "1").getViewName());
		// delete takes the ids from the parameter named by idName, passes them to removeNotPassed,
		// and redirects to the given relative returnUrl.
		assertEquals("redirect:/x", audit(audits, "todo", "delete", "id", "9", "idName", "id", "returnUrl", "/x").getViewName());
		// With no auditFlag the audit status is 0, as the call log shows.
		assertEquals("another site's address is not followed", "redirect:/back",
				audit(audits, "contentId", "6", "returnUrl", "http://other.example/").getViewName());
		audit(audits, "todo", "addBlackList", "contentId", "5");
		assertEquals(Arrays.asList("get 2 3 20", "audit [7, 8] 1", "remove [9]", "audit [6] 0", "black [5]"), audits.calls);

		// audit with no contentId goes to the error view and puts its message in errorMsg.
		mv = audit(audits, "todo", "audit");
		assertEquals("error", mv.getViewName());
		assertEquals("contentId参数无效", mv.getModel().get("errorMsg"));
		// This proxy answers 0 to every call. delete and addBlackList are expected to fail on a
		// service that is not an AdvancedAuditService.
		AuditService plain = (AuditService) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { AuditService.class }, (p, m, a) -> 0);
		assertEquals("delete请求无效", audit(plain, "todo", "delete", "contentId", "1").getModel().get("errorMsg"));
		assertEquals("addBlackList请求无效", audit(plain, "todo", "addBlackList", "contentId", "1").getModel().get("errorMsg"));
	}

	@Test
	public void exceptionHandlerMapsErrorCodesThroughTheMessageSource() {
		StaticApplicationContext context = new StaticApplicationContext();
		// The {0} placeholder is filled from the exception's args.
		context.getStaticMessageSource().addMessage("order.missing", Locale.getDefault(), "order {0} is missing");
		context.refresh();
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setAttribute(DispatcherServlet.WEB_APPLICATION_CONTEXT_ATTRIBUTE, context);
		BaseAppExceptionHandler handler = new BaseAppExceptionHandler();
		handler.setExceptionView("errorPage");

		Exception e = new BusinessRuntimeException("order.missing", new Object[] { "42" });
		// The model holds the exception itself and its message, resolved through the context
		// stored on the request.
		ModelAndView mv = handler.resolveException(request, null, null, e);
		assertEquals("errorPage", mv.getViewName());
		assertSame(e, mv.getModel().get("exception"));
		assertEquals("order 42 is missing", mv.getModel().get("errorMessage"));
		assertEquals("order 7 is missing", handler.resolveException(request, null, null,
				new BaseAppException("order.missing", new Object[] { "7" })).getModel().get("errorMessage"));
		// A code with no message falls back to the code, and an exception with no code falls back
		// to its own message.
		assertEquals("no.key", handler.resolveException(request, null, null, new BaseAppException("no.key")).getModel().get("errorMessage"));
		assertEquals("plain", handler.resolveException(request, null, null, new IllegalStateException("plain")).getModel().get("errorMessage"));

		// Without an exception view the handler returns null, which in Spring lets another
		// resolver take the exception.
		handler.setExceptionView(null);
		assertEquals(null, handler.resolveException(request, null, null, e));
	}
}
