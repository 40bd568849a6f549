/*
 * Runs the two admin servlets against a root Spring web context stored in a mock servlet context.
 * rootContext can register a DriverManagerDataSource for a JDBC URL and a BaseDao that uses it.
 * get runs one init, GET and destroy cycle and returns the body. The watch servlet is checked with
 * a reachable database, a zero clock tolerance, an unreachable port and a context with no DAO.
 */
package com.calnotro.framework.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calnotro.framework.base.db.BaseDao;
import com.calnotro.framework.base.db.DatabaseWatchServlet;
import com.calnotro.framework.web.servlet.SpringContextServlet;

import javax.servlet.http.HttpServlet;

import org.junit.Test;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.GenericWebApplicationContext;

/**
 * The servlets under a root Spring context, the database one against the MariaDB that test.sh
 * starts.
 */
public class ServletTest {
	static final String DB_URL = "jdbc:mysql://127.0.0.1:3306/calnotro";

	private MockServletConfig rootContext(String dbUrl, boolean withDao) {
		MockServletContext servletContext = new MockServletContext();
		GenericWebApplicationContext spring = new GenericWebApplicationContext(servletContext);
		if (dbUrl != null) {
			DriverManagerDataSource ds = new DriverManagerDataSource(dbUrl, "calnotro", "calnotro");
			spring.registerBean("dataSource", DriverManagerDataSource.class, () -> ds);
			if (withDao) {
				spring.registerBean("someDao", BaseDao.class, () -> {
					BaseDao dao = new BaseDao();
					dao.setDataSource(ds);
					return dao;
				});
			}
		}
		spring.refresh();
		// Stored under the root context attribute, from which the servlets read it through their
		// servlet context.
		servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, spring);
		return new MockServletConfig(servletContext);
	}

	private String get(HttpServlet servlet, MockServletConfig config) throws Exception {
		servlet.init(config);
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(new MockHttpServletRequest("GET", "/admin/watch"), response);
		servlet.destroy();
		return response.getContentAsString();
	}

	@Test
	public void springContextServletNamesTheDataSourceClass() throws Exception {
		assertEquals(DriverManagerDataSource.class.getName(), get(new SpringContextServlet(), rootContext(DB_URL, false)));
		// Without a dataSource bean the servlet answers with a message naming the missing bean.
		assertEquals("no bean: dataSource", get(new SpringContextServlet(), rootContext(null, false)));
	}

	@Test
	public void databaseWatchServletComparesTheDatabaseClock() throws Exception {
		assertEquals("OK", get(new DatabaseWatchServlet(), rootContext(DB_URL, true)).trim());

		MockServletConfig strict = rootContext(DB_URL, true);
		// With a negative tolerance no clock difference can pass, so the servlet is expected to
		// warn.
		strict.addInitParameter("validTimeDifference", "-1");
		assertTrue(get(new DatabaseWatchServlet(), strict).startsWith("WARNING - System time is not synchronized"));

		// Nothing listens on port 1, so the connection fails and the report starts with CRITICAL.
		String down = get(new DatabaseWatchServlet(), rootContext("jdbc:mysql://127.0.0.1:1/calnotro", true));
		assertTrue(down, down.startsWith("CRITICAL - "));

		// With no BaseDao in the context the servlet writes nothing.
		assertEquals("", get(new DatabaseWatchServlet(), rootContext(DB_URL, false)));
	}
}
