/*
 * Maps friendly .shtml URLs onto internal action URLs and forwards the request there. doFilter
 * builds a ShtmlRequest through parseRequest and parseCommand, which take a command name and a
 * page token from the path. It then reflectively calls the ShtmlCommand method of that name, which
 * builds an action path with a query string. Category paths resolve to Sect data through
 * SectCacheManager, and host-specific values come from ActionUtil.
 */
package com.calnotro.ec.common.filter;

import com.calnotro.ec.common.util.ActionUtil;
import com.calnotro.framework.web.HttpRequestInfo;
import com.calnotro.publish.plant.info.sect.entity.Sect;
import com.calnotro.publish.plant.info.sect.service.impl.SectCacheManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class ShtmlFilter implements Filter {

	protected final Logger log = Logger.getLogger(this.getClass());
	
	@Override
	public void destroy() {
	}

	@Override
	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest) servletRequest;
		HttpServletResponse response = (HttpServletResponse) servletResponse;
		
		HttpRequestInfo requestInfo = new HttpRequestInfo(request);
		
		// Fallback target for these cases: parsing throws, the command is null, the command names
		// no public method taking a ShtmlRequest, or that method throws.
		String returnUrl = "/";
		try {
			ShtmlRequest shtmlRequest = parseRequest(requestInfo);
			shtmlRequest.setServerName(request.getServerName());
			// 按命令名调用ShtmlCommand中的同名方法
			returnUrl = (String)ShtmlCommand.class.getMethod(shtmlRequest.getCommand(), ShtmlRequest.class).invoke(new ShtmlCommand(), shtmlRequest);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// The forward runs in every case, so this filter never hands the request on to the rest of
		// the chain.
		request.getRequestDispatcher(returnUrl).forward(request, response);
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		wac = WebApplicationContextUtils.getRequiredWebApplicationContext(filterConfig.getServletContext());
	}

	protected WebApplicationContext wac = null;

	/** A search name from the path, URL-encoded once whether or not it arrived encoded. */
	private static String encodeName(String name) {
		// Decoding first gives the same result for raw and encoded input, e.g. a b and a%20b both
		// become a+b. A malformed percent escape throws IllegalArgumentException, which doFilter
		// catches.
		return URLEncoder.encode(URLDecoder.decode(name, StandardCharsets.UTF_8), StandardCharsets.UTF_8);
	}
	

	public ShtmlRequest parseRequest(HttpRequestInfo requestInfo) throws Exception {
		String requestUrl = requestInfo.getUrl();
		// 别名
		if(requestUrl.indexOf("EC_PORTAL") > -1){
			int projectIndex = requestUrl.indexOf("EC_PORTAL");
			requestUrl = requestUrl.substring(projectIndex + 9, requestUrl.length());
		}
		ShtmlRequest shtmlRequest = parseCommand(requestUrl);
		shtmlRequest.setRequestInfo(requestInfo);
		return shtmlRequest;
	}

	public ShtmlRequest parseCommand(String requestUrl) throws Exception {
		ShtmlRequest shtmlRequest = new ShtmlRequest();
		String commandStr = "index,catalog,list,product,json,";
		
		// A URL without .shtml is treated as a list page, e.g. /women/dress becomes
		// /women/dress/list.shtml and yields the command list.
		if(requestUrl.lastIndexOf(".shtml")==-1){
			requestUrl += "/list.shtml";
		}
		int lastSeparatorIndex = requestUrl.lastIndexOf("/");
		int endIndex = requestUrl.lastIndexOf(".shtml");
		String requestPage = requestUrl.substring(lastSeparatorIndex + 1, endIndex);
        String commandParam = null;
        // A hyphenated list or json token is kept whole as the request page for the later
        // parameter split. The command becomes the part before the first hyphen, e.g. list-1-40-0
        // gives list.
        if(requestPage.indexOf("list")>-1&&requestPage.indexOf("-")>-1){
            commandParam = requestPage;
            requestPage = requestPage.substring(0,requestPage.indexOf("-"));
        }
        if(requestPage.indexOf("json")>-1&&requestPage.indexOf("-")>-1){
            commandParam = requestPage;
            requestPage = requestPage.substring(0,requestPage.indexOf("-"));
        }

		if( commandStr.indexOf(requestPage+ ",") > -1) {
			shtmlRequest.setCommand(requestPage);
			if(commandParam!=null){
                shtmlRequest.setRequestPage(commandParam);
            }
		} else {
			// Otherwise the directory between the first and last slash becomes the command.
			// /p/123.shtml and a nested /a/b/123.shtml both become product with page p123, and
			// /dress/88.shtml gives dress. A URL with only one slash sets no command.
			int firstSeparatorIndex = requestUrl.indexOf("/");
			if(firstSeparatorIndex + 1 < lastSeparatorIndex) {
                String command = requestUrl.substring(firstSeparatorIndex + 1, lastSeparatorIndex);
				if(command.indexOf("/")>-1||command.equals("p")){
					command = "product";
					requestPage = "p"+requestPage;
				}
				shtmlRequest.setCommand(command);
				shtmlRequest.setRequestPage(requestPage);
			}
		}

		return shtmlRequest;
	}
	
	public class ShtmlRequest {
		private String command;
		private String requestPage;
		private HttpRequestInfo requestInfo;
		private String serverName;

		public String getServerName() {
			return serverName;
		}

		public void setServerName(String serverName) {
			this.serverName = serverName;
		}

		public String getRequestPage() {
			// Never returns null, so the commands can split it directly. An unset page yields an
			// empty string, which splits into one empty element.
			return requestPage == null ? "" : requestPage;
		}

		public void setRequestPage(String requestPage) {
			this.requestPage = requestPage;
		}

		public HttpRequestInfo getRequestInfo() {
			return requestInfo;
		}

		public void setRequestInfo(HttpRequestInfo requestInfo) {
			this.requestInfo = requestInfo;
		}

		public String getCommand() {
			return command;
		}

		public void setCommand(String command) {
			this.command = command;
		}
		
	}
	
	public class ShtmlCommand{
		
		public ShtmlCommand(){
			
		}
		
		public String catalog(ShtmlRequest shtmlRequest){
			return "Catalog.action";
		}
		
		public String index(ShtmlRequest shtmlRequest){
			return "Index.action";
		}
		
		public String list(ShtmlRequest shtmlRequest){
			// The first element is the word list, so filter values sit at indexes 1 to 11. They
			// are read only when at least 12 elements exist, and a value of 0 leaves that filter
			// out.
			String[] params = shtmlRequest.getRequestPage().split("-");
			String returnUrl = "/Search.action";
			String pathStr = shtmlRequest.getRequestInfo().getUrl();
			// Needs at least two slashes, so /list.shtml adds nothing here while /women/list.shtml
			// does.
			if(!pathStr.equals("") && pathStr.split("/").length > 2){
				if(pathStr.indexOf("search") > -1){
					// Skips the word search and the character after it, up to the last slash, e.g.
					// /search/dress/list.shtml gives dress.
					String name = pathStr.substring(pathStr.indexOf("search") + 7, pathStr.lastIndexOf("/"));
					returnUrl += "?name="+ encodeName(name);
				}else{
					//首先保留,分隔符的类容
					pathStr = pathStr.substring(pathStr.indexOf("/") + 1, pathStr.lastIndexOf("/"));
					returnUrl += "?path="+pathStr;
					Sect sect = SectCacheManager.getInstance().findSectByPath(ActionUtil.getTopSectIdByServerName(shtmlRequest.getServerName()), pathStr);
					if(sect != null){
						// A nonzero ecId is sent as ecsid. Without one, mainKeywords takes the
						// sect's search keywords, or its type name when those are empty. typeId is
						// added for any sect found.
						if(sect.getEcId() != null && sect.getEcId() != 0){
							returnUrl += "&ecsid="+sect.getEcId();
						}else{
							if(sect.getSearchKeywords() != null && !sect.getSearchKeywords().equals("")){
								returnUrl +="&mainKeywords="+sect.getSearchKeywords();
							}else{
								returnUrl +="&mainKeywords="+sect.getTypeName();
							}
						}
						returnUrl += "&typeId="+sect.getTypeId();
					}
				}
			}
			// Guarantees a question mark, so the parameters appended below with a leading
			// ampersand still form a query, e.g. /Search.action?&pageIndex=2.
			if(returnUrl.indexOf("?") == -1){
				returnUrl += "?";
			}
			if(params.length > 11){
				if(!"0".equals(params[1])){
					returnUrl += "&pageIndex="+params[1];
				}
				if(!"0".equals(params[2])){
					returnUrl += "&pageSize="+params[2];
				}
				if(!"0".equals(params[3])){
					returnUrl += "&orderBy="+params[3];
				}
				if(!"0".equals(params[4])){
					returnUrl += "&beginPrice="+params[4];
				}
				if(!"0".equals(params[5])){
					try {
						// Only the size value is URL-encoded; the other tokens go into the query
						// unchanged.
						params[5] = URLEncoder.encode(params[5],"utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					returnUrl += "&size="+params[5];
				}
				if(!"0".equals(params[6])){
					returnUrl += "&firstDate="+params[6];
				}
				if(!"0".equals(params[7])){
					returnUrl += "&inventory="+params[7];
				}
				if(!"0".equals(params[8])){
					returnUrl += "&color="+params[8];
				}
				if(!"0".equals(params[9])){
					returnUrl += "&brand="+params[9];
				}
				if(!"0".equals(params[10])){
					returnUrl += "&subject="+params[10];
				}
				if(!"0".equals(params[11])){
					returnUrl += "&interpose="+params[11];
				}
			}
			// Always appended last, so every list URL carries the brand ActionUtil picks for the
			// requesting host.
			returnUrl += "&defaultBrand="+ActionUtil.getBrandByServerName(shtmlRequest.getServerName());
			return returnUrl;
		}
		
		public String json(ShtmlRequest shtmlRequest){
			// Builds the same query as list, with two differences: a six-digit numeric search name
			// is sent as firstMonth, and json=1 is added at the end.
			String[] params = shtmlRequest.getRequestPage().split("-");
			String returnUrl = "/Search.action";
			String pathStr = shtmlRequest.getRequestInfo().getUrl();
			if(!pathStr.equals("") && pathStr.split("/").length > 2){
				if(pathStr.indexOf("search") > -1){
					String name = pathStr.substring(pathStr.indexOf("search") + 7, pathStr.lastIndexOf("/"));
					// 六位数字按月份查询
					if(name != null && name.length() == 6){//进行数字验证
						Pattern pattern = Pattern.compile("[0-9]*");
						if(pattern.matcher(name).matches()){
							returnUrl += "?firstMonth="+name;
						}else{
							returnUrl += "?name="+encodeName(name);
						}
					}else{
						returnUrl += "?name="+encodeName(name);
					}
				}else{
					//首先保留,分隔符的类容
					pathStr = pathStr.substring(pathStr.indexOf("/") + 1, pathStr.lastIndexOf("/"));
					returnUrl += "?path="+pathStr;
					Sect sect = SectCacheManager.getInstance().findSectByPath(ActionUtil.getTopSectIdByServerName(shtmlRequest.getServerName()), pathStr);
					if(sect != null){
						if(sect.getEcId() != null && sect.getEcId() != 0){
							returnUrl += "&ecsid="+sect.getEcId();
						}else{
							if(sect.getSearchKeywords() != null && !sect.getSearchKeywords().equals("")){
								returnUrl +="&mainKeywords="+sect.getSearchKeywords();
							}else{
								returnUrl +="&mainKeywords="+sect.getTypeName();
							}
						}
						returnUrl += "&typeId="+sect.getTypeId();
					}
				}
			}
			if(returnUrl.indexOf("?") == -1){
				returnUrl += "?";
			}
			if(params.length > 11){
				if(!"0".equals(params[1])){
					returnUrl += "&pageIndex="+params[1];
				}
				if(!"0".equals(params[2])){
					returnUrl += "&pageSize="+params[2];
				}
				if(!"0".equals(params[3])){
					returnUrl += "&orderBy="+params[3];
				}
				if(!"0".equals(params[4])){
					returnUrl += "&beginPrice="+params[4];
				}
				if(!"0".equals(params[5])){
					try {
						params[5] = URLEncoder.encode(params[5],"utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					returnUrl += "&size="+params[5];
				}
				if(!"0".equals(params[6])){
					returnUrl += "&firstDate="+params[6];
				}
				if(!"0".equals(params[7])){
					returnUrl += "&inventory="+params[7];
				}
				if(!"0".equals(params[8])){
					returnUrl += "&color="+params[8];
				}
				if(!"0".equals(params[9])){
					returnUrl += "&brand="+params[9];
				}
				if(!"0".equals(params[10])){
					returnUrl += "&subject="+params[10];
				}
				if(!"0".equals(params[11])){
					returnUrl += "&interpose="+params[11];
				}
			}
			returnUrl +="&json=1&defaultBrand="+ActionUtil.getBrandByServerName(shtmlRequest.getServerName());
			return returnUrl;
		}
		
		public String product(ShtmlRequest shtmlRequest){
			String returnUrl = "/Product.action";
			String page = shtmlRequest.getRequestPage();
			// Handles three page forms: 12-345 gives cid=345&typeId=12, and 345 with no p gives
			// cid=345. A p-prefixed token such as p345 from parseCommand drops its first character
			// and gives partNumber=345.
			if(page.indexOf("-")>-1){
				String[] params = page.split("-");
				String typeId = params[0];
				String productId = params[1];
				returnUrl += "?cid="+ productId+ "&typeId=" + typeId;
			}else if(page.indexOf("p")==-1){
				returnUrl += "?cid="+ page;
			}else{
				returnUrl += "?partNumber="+ page.substring(1);
			}
			// Every branch above already adds a question mark, so the optional pagetype parameter
			// can be joined with an ampersand.
			String pageType = shtmlRequest.getRequestInfo().getParameter("pagetype", null);
			if(pageType != null){
				returnUrl += "&pageType="+pageType;
			}
			return returnUrl;
		}

		/**
		 * Treats semicolons and commas alike as separators, e.g. a;b,c gives [a, b, c]. A string
		 * with neither gives a one-element list holding it unchanged, and a null argument throws
		 * NullPointerException.
		 */
		public List<String> handleEcNames(String ecNames) {
			List<String> list = new ArrayList<String>();
			ecNames = ecNames.replaceAll(";",",");
			if(ecNames.indexOf(",")>-1){
				String[] ecNameArray = ecNames.split(",");
				for(String ecName:ecNameArray){
					list.add(ecName);
				}
			}else{
				list.add(ecNames);
			}
			return list;
		}

	}


}
