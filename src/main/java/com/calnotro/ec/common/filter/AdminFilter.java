/*
 * Servlet filter that passes a request on only when the client IP reported by HttpRequestInfo
 * matches an entry in a comma-separated allow list; otherwise it redirects to a configured URL.
 * Both settings come from the filter's init parameters, so init must run before doFilter.
 */
package com.calnotro.ec.common.filter;

import com.calnotro.framework.web.HttpRequestInfo;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class AdminFilter implements Filter {
	protected final Logger log = Logger.getLogger(this.getClass());
	private String returnUrl = "";
	private String authorizeIPs = "";

	public void destroy() {
	}

	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest) servletRequest;
		HttpRequestInfo requestInfo = new HttpRequestInfo(request);
		String clientIP = requestInfo.getUserIp();
		
        System.out.println(">>>>>>>>>>>doFilter>>>>>>>>>"+clientIP);

		// 客户端IP与任一授权IP相同(以"."结尾的授权IP按网段前缀匹配)即放行,否则重定向
		String[] authorizeIPArray = authorizeIPs.split(",");
		// The first matching entry passes the request down the chain and returns at once. If no
		// entry matches, the redirect below is sent and the chain is not continued.
		for(String authorizeIP:authorizeIPArray){
			if(matchesAuthorizeIP(clientIP, authorizeIP)){
				filterChain.doFilter(servletRequest, servletResponse);
				return;
			}
		}
		HttpServletResponse response = (HttpServletResponse) servletResponse;
		response.sendRedirect(returnUrl);
	}

	private static boolean matchesAuthorizeIP(String clientIP, String authorizeIP) {
		if (clientIP == null || authorizeIP == null) {
			return false;
		}
		String ip = clientIP.trim();
		String allowed = authorizeIP.trim();
		if (allowed.length() == 0) {
			return false;
		}
		if (allowed.endsWith(".")) {
			return ip.startsWith(allowed);
		}
		return ip.equals(allowed);
	}

	public void init(FilterConfig config) throws ServletException {
		returnUrl = config.getInitParameter("returnUrl");
		authorizeIPs = config.getInitParameter("authorizeIPs");
	}

}
