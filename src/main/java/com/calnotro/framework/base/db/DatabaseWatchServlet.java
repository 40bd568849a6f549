/*
 * Serves a health-check page reporting whether the database answers and whether its clock agrees
 * with the application server's. init takes a BaseDao bean from the Spring web context, by init
 * parameter, by default name or as the first bean of that type, and reads an optional skew limit.
 * doGet and doPost ask the DAO for its current time through dbCheck and print OK, a WARNING
 * carrying the skew message, or CRITICAL with the exception text. destroy passes shutdown on to
 * the DAO.
 */
package com.calnotro.framework.base.db;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.dao.DataRetrievalFailureException;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class DatabaseWatchServlet extends HttpServlet {

	private static final long serialVersionUID = -433931973906906787L;

	protected final Logger log = Logger.getLogger(this.getClass());

	protected BaseDao dao = null;

	/**
	 * Allowed clock skew in milliseconds; the default is one hour (1000*60*60 = 3,600,000),
	 * replaced by the validTimeDifference init parameter when that parses as a long.
	 */
	private long validTimeDifference = 1000 * 60 * 60;

	/**
	 * Returns false when the DAO yields no time and true when the skew is under the limit;
	 * otherwise it throws, so doGet prints the message as a WARNING. With the default limit, a
	 * 2-second skew passes.
	 */
	protected boolean dbCheck() throws DataRetrievalFailureException {

		Date now = dao.getCurrentTime();

		if (now != null) {
			// DB clock must be within validTimeDifference ms of the application clock
			if ((Math.abs(now.getTime() - new Date().getTime())) < validTimeDifference)
				return true;
			else {
				throw new DataRetrievalFailureException(
						"System time is not synchronized between DB server("
								+ now.toString() + ") and Application server("
								+ new Date().toString() + ")");
			}
		} else {
			return false;
		}
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		response.setContentType("text/html; charset=gb2312");
		PrintWriter out = response.getWriter();
		if (log.isInfoEnabled())
			log.info("Current Date:" + System.currentTimeMillis());

		try {
			// With no DAO found at init, or when dbCheck returns false, the response body stays
			// empty instead of saying OK.
			if (dao == null) {
				return;
			}

			boolean ret = dbCheck();

			if (!ret) {
				return;
			}
			out.println("OK");

		} catch (DataRetrievalFailureException e) {
			out.print("WARNING - " + e.getMessage());
		} catch (Exception e) {
			out.println("CRITICAL - ");
			// Labels the failure a db error when the lowercased exception text contains
			// sqlexception or jdbc after its first character, and a general error otherwise.
			if (e.toString().toLowerCase().indexOf("sqlexception") > 0
					|| e.toString().toLowerCase().indexOf("jdbc") > 0) {
				out.println("db error:" + e);
			} else
				out.println("error:" + e);
			log.error("watch error:" + e);
			e.printStackTrace();
		}
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doGet(request, response);
	}

	public void destroy() {
		if (dao != null) {
			dao.destroy();
		}
	}

	public void init() throws ServletException {

		ServletContext servletContext = getServletContext();

		WebApplicationContext wac = WebApplicationContextUtils
				.getRequiredWebApplicationContext(servletContext);

		String watchBaseDao = getServletConfig()
				.getInitParameter("watchBaseDao");

		// Without the init parameter the bean name defaults to watchBaseDao.
		if (watchBaseDao == null) {
			watchBaseDao = "watchBaseDao";
		}
		try {

			dao = (BaseDao) wac.getBean(watchBaseDao);

		} catch (BeansException e) {
			// fall back to the first BaseDao bean found in the context
			String[] baseDaoBeans = wac
					.getBeanNamesForType(BaseDao.class);
			if (baseDaoBeans != null && baseDaoBeans.length > 0) {
				dao = (BaseDao) wac.getBean(baseDaoBeans[0]);
				log.debug("found a BaseDao: " + baseDaoBeans[0]);
			}
		}


		String diff = getServletConfig().getInitParameter("validTimeDifference");

		if(diff!=null){
			try {
				validTimeDifference = Long.parseLong(diff);
			}catch(NumberFormatException e){
				log.warn("validTimeDifference param is invalid,will use default:"+validTimeDifference);
			}
		}

		log.info("DatabaseWatchServlet inited.");

	}

}
