/*
 * Handles audit requests for content: a "get" request shows one page of items filtered by audit
 * flag, and any other request acts on the ids given in the request and then redirects. The
 * id-based actions are marking items with an audit flag, removing items that did not pass, and
 * adding items to a black list. The last two need the injected service to be an
 * AdvancedAuditService; otherwise an error view is shown. The service, the view names and the
 * fallback return URL are set through setters before requests arrive.
 */
package com.calnotro.framework.web.controller;

import com.calnotro.framework.service.AdvancedAuditService;
import com.calnotro.framework.service.AuditService;
import com.calnotro.framework.util.PageList;
import com.calnotro.framework.web.HttpRequestInfo;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;

public class AuditServiceController implements Controller {
    private Logger log = Logger.getLogger(this.getClass());
    
    /**
     * Audit status is read and changed through this service; delete and addBlackList work only
     * when it is an AdvancedAuditService.
     */
    private AuditService auditService;
    private String errorView;    
    /**
     * View that shows one page of audit results for the "get" action.
     */
    private String listView;
    /**
     * Fallback redirect target, also used when the request's returnUrl is not a path on this site.
     */
    private String returnUrl;
    
    public ModelAndView handleRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
        HttpRequestInfo info = new HttpRequestInfo(request);
        // The idName parameter chooses which request parameter holds the ids, so the same
        // controller can serve different id names; every value of that parameter is taken, so one
        // request can act on many items.
        String idName = info.getParameter("idName", "contentId");
        String[] ids = request.getParameterValues(idName);
        // The same flag filters the list for "get" and is the new status written by "audit".
        int auditFlag = info.getIntParameter("auditFlag", AuditService.AUDITED_NOT);        
        String view = info.getParameter("returnUrl", returnUrl);
        // Only a path on this site is followed; any other address falls back to the set returnUrl.
        if (view != returnUrl && (!view.startsWith("/") || view.startsWith("//") || view.startsWith("/\\"))) {
            view = returnUrl;
        }
        String todo  = info.getParameter("todo", "audit");
        Map<String, Object> model = new HashMap<String, Object>();
        // Listing needs no ids, so it runs before the id check; the current request URL goes into
        // the model so the list page can send actions that return to it.
        if (todo.equalsIgnoreCase("get")) {            
            int pageNo = info.getIntParameter("pageNo", 1);
            int pageSize = info.getIntParameter("pageSize", 20);
            PageList result = auditService.getAudited(auditFlag, pageNo, pageSize);
            model.put("returnUrl", info.getUrl());
            model.put("result", result);
            return new ModelAndView(listView, model);            
        } 
        // Every action below needs at least one id, so a missing or empty id parameter ends in the
        // error view.
        if (ids == null || ids.length == 0) {
            log.warn(" no  params:" + idName);
            model.put("errorMsg", idName + "参数无效");
            return new ModelAndView(errorView, model);
        }
        if (todo.equalsIgnoreCase("audit")) {
            auditService.audit(ids, auditFlag);
        } else if (todo.equalsIgnoreCase("delete")) {
            if (!(auditService instanceof AdvancedAuditService)) {
                log.warn(" auditService is not AdvancedAuditService, cannot removeNotPassed");
                model.put("errorMsg", "delete请求无效");
                return new ModelAndView(errorView, model);
            }
            ((AdvancedAuditService)auditService).removeNotPassed(ids);
        } else if (todo.equalsIgnoreCase("addBlackList")) {
            if (!(auditService instanceof AdvancedAuditService)) {
                log.warn(" auditService is not AdvancedAuditService, cannot addBlackList");
                model.put("errorMsg", "addBlackList请求无效");
                return new ModelAndView(errorView, model);
            }
            ((AdvancedAuditService)auditService).addBlackList(ids);
        }           
        // After a successful action the client is redirected rather than shown a page, to the
        // checked return URL.
        return new ModelAndView("redirect:" + view);
    }

    public String getErrorView() {
        return errorView;
    }

    public void setErrorView(String errorView) {
        this.errorView = errorView;
    }

    public AuditService getAuditService() {
        return auditService;
    }

    public void setAuditService(AuditService auditService) {
        this.auditService = auditService;
    }

    public String getReturnUrl() {
        return returnUrl;
    }

    public void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }

    public String getListView() {
        return listView;
    }

    public void setListView(String listView) {
        this.listView = listView;
    }
    
}
