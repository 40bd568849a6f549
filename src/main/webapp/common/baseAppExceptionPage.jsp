<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>出错了</title></head>
<body><h1>出错了</h1><p class="error"><%= org.springframework.web.util.HtmlUtils.htmlEscape(String.valueOf(request.getAttribute("errorMessage"))) %></p></body></html>
