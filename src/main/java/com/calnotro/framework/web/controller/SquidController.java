/*
 * Serves an admin page for squid caches: it keeps a map from site host to the squid servers in
 * front of it, and talks to those servers over raw sockets. The "purge" command expands a URL
 * pattern into URLs and sends a PURGE request for each one to every squid listed for its host.
 * "addIp" and "removeIp" edit the map, "none" only shows the page, and any other command is sent
 * as a cache manager request to the squids of the given host. Each reply is parsed into a status
 * code and a body and gathered as HTML for the result shown in squidView.
 */
package com.calnotro.framework.web.controller;

import com.calnotro.framework.web.HttpRequestInfo;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;
import org.springframework.web.util.HtmlUtils;

public class SquidController implements Controller {
    private Logger log = Logger.getLogger(this.getClass());
    private String squidView;
    /**
     * Maps a host to a comma-separated list of squid addresses, each "ip" or "ip:port". The map is
     * kept sorted by host, and all changes and lookups go through synchronized methods.
     */
    private Map<String, String> squidIpMap = new TreeMap<String, String>();
    
    /**
     * 发送socket指令并获取返回结果字符串
     */
    private String doSocketRequest(String host, int port, String request) {
        Socket sock = null;
        try {
            // The socket is opened here and closed in the finally block after the exchange, even
            // when the exchange fails. A failure becomes a string that starts with "error:" rather
            // than an exception.
            sock = new Socket(host,  port);
            return doSocketRequest(sock, request);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return "error:" + e;
        } catch (IOException e) {
            e.printStackTrace();
            return "error:" + e;
        } finally {
            if (sock != null) {
                try {
                    sock.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    private String doSocketRequest(Socket sock, String request) throws IOException {
        StringBuffer ret = new StringBuffer();
        OutputStream out = sock.getOutputStream();
        // The request text is written as bytes in the platform default charset.
        out.write(request.getBytes());
        BufferedInputStream in = new BufferedInputStream(sock.getInputStream());        
        byte[] buf = new byte[1024];
        int num = in.read(buf);
        // The reply is read until the stream ends, so the full reply arrives only after the squid
        // closes the connection. The requests ask for this with HTTP/1.0 or "Connection: close".
        while (num > 0) {    
            ret.append(new String(buf, 0, num));
            num = in.read(buf);
        }
        return ret.toString();
    }
    
    /**
     * 解析http返回字符串
     */
    private Map<String, String> parseHttpResponse(String response) {
        Map<String, String> obj = new HashMap<String, String>();
        if (response == null) {
            return null;
        }
        // The first blank line splits head from body. For "HTTP/1.0 200 OK" the status line yields
        // statusCode "200"; each later header line splits at its first colon, so "Host: a:80"
        // gives key "Host" and value "a:80".
        String[] part = response.split("\r\n\r\n");
        String headpart = part[0];
        String[] header = headpart.split("\r\n");
        String[] status = header[0].split(" ");
        if (status.length > 1) {
            obj.put("statusCode", status[1]);
        }
        for (int i = 1; i < header.length; i++) {
            String[] item = header[i].split(":", 2);
            if (item.length == 2) {
                obj.put(item[0].trim(), item[1].trim());
            }
        }
        if (part.length > 1) {
            // Only the text between the first and second blank lines is kept as the body.
            obj.put("responseBody", part[1]);
        }
        return obj;
    }
    
    /**
     * 发送socket指令取得squid服务器缓存信息
     */
    private String getSquidInfo(String host, String command) {
        // TRACE with a cache_object URL asks squid's cache manager for the named report;
        // Max-Forwards 1 keeps the request at the first squid.
        String cmd = "TRACE cache_object://" + host + "/" + command + " HTTP/1.0\r\n";        
        cmd += "Accept: */*\r\n";
        cmd += "Max-Forwards: 1\r\n\r\n";
        String[] squidIp = getSquidIp(host);
        StringBuffer ret = new StringBuffer();
        if (squidIp == null || squidIp.length == 0) {
            log.error("ERROR: no squid for the host:" + host);
            return ret.append("<span style='color:red'>")
                .append("ERROR: no squid for the host:")
                .append(HtmlUtils.htmlEscape(host)).append("</span>").toString();
        }
        for (int i = 0; i < squidIp.length; i++) {
            // An entry may name its port, as "ip:port"; else squid listens on 80.
            String[] ipPort = (squidIp[i] + ":80").split(":");
            String response = doSocketRequest(ipPort[0], Integer.parseInt(ipPort[1]), cmd);
            Map<String, String> map = parseHttpResponse(response);
            log.debug("squid:" + squidIp[i] 
                + " command: " + command
                + ", return code:" + map.get("statusCode"));
            // The command and host are HTML-escaped before going into the page; the squid address
            // and reply are inserted as they are.
            ret.append("<h5>").append(squidIp[i])
                .append(" command:").append(HtmlUtils.htmlEscape(command))
                .append(", return code:")
                .append(map.get("statusCode"))
                .append("</h5>\n");
            ret.append("<pre>").append(map.get("responseBody"))
                .append("</pre>\n");            
        }
        return ret.toString();
    }
    
    /**
     * 发送指令清除指定url的缓存
     */
    private String purgeUrl(String urlString) {
        List<String> urlList = parseUrl(urlString);
        StringBuffer ret = new StringBuffer();
        for (Iterator<String> iter = urlList.iterator(); iter.hasNext();) {
            String urls = iter.next();
            ret.append("<h5>purge ").append(HtmlUtils.htmlEscape(urls)).append(":</h5>\n");
            URL url;
            try {
                // One malformed URL stops the loop, and the page shows results up to that URL plus
                // the error.
                url = new URL(urls);
            } catch (MalformedURLException e) {
                log.error("not valid url: " + urls);
                return ret.append("<span style='color:red'>")
                    .append("ERROR: not valid url: ")
                    .append(HtmlUtils.htmlEscape(urls)).append("</span>").toString();
            }
            String cmd = "PURGE " + urls + " HTTP/1.1\r\n";
            cmd += "Host: " + url.getHost() + "\r\n";
            cmd += "Accept: */*\r\n";
            cmd += "Connection: close\r\n\r\n";
            // Squids are found by the URL's host, so the map's keys must match host names as they
            // appear in purge URLs.
            String[] squidIp = getSquidIp(url.getHost());
            if (squidIp == null || squidIp.length == 0) {
                log.error("purge failed: no squid for the url:" + urls);
                return ret.append("<span style='color:red'>")
                    .append("ERROR: no squid for the url: ")
                    .append(HtmlUtils.htmlEscape(urls)).append("</span>").toString();
            }
            for (int i = 0; i < squidIp.length; i++) {
                int port = 80;
                String ip = squidIp[i];
                int index = ip.indexOf(':');
                if (index > 0) {
                    port = Integer.parseInt(ip.substring(index+1));
                    ip = ip.substring(0, index);
                }
                String response = doSocketRequest(ip, port, cmd);
                Map<String, String> map = parseHttpResponse(response);
                log.debug("squid:" + squidIp[i] + ": " 
                    + map.get("statusCode") + " : " + urls);
                ret.append("squid:").append(squidIp[i]).append(":")
                    .append(map.get("statusCode"))
                    .append("<br/>\n");
            }
        }
        ret.append("<h5>OK!</h5>\n");
        return ret.toString();
    }
    
    /**
     * 解析带数字段的url, 并生成列表
     */
    private List<String> parseUrl(String url) {
        ArrayList<String> ret = new ArrayList<String>();
        if (url == null || url.length() == 0) {
            return ret;
        }
        int pos1 = url.indexOf('[');
        int pos2 = url.indexOf(']');
        if (pos1 < 0 || pos2 < 0) {
            ret.add(url);
            return ret;
        }        
        String []p = url.substring(pos1+1, pos2).split(",");
        for (int i = 0; i < p.length; i++) {
            log.debug(p[i]);
            String[] seg = p[i].split("-");
            if (seg.length == 1) {
                ret.add(url.replaceAll("\\[.*\\]", p[i]));
            } else {
                try {
                // If either end of the range is not a number, the item text is used literally. A
                // start greater than the end adds no URLs.
                int start = Integer.parseInt(seg[0]); 
                int end = Integer.parseInt(seg[1]);
                for (int j = start; j <= end; j++)
                    ret.add(url.replaceAll("\\[.*\\]", String.valueOf(j)));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    ret.add(url.replaceAll("\\[.*\\]", p[i]));
                }
            }
        }
        return ret;
    }
    
    public synchronized void setSquidIpMap(Map<String, String> map) {
        // Entries are merged into the map; hosts not named in the given map keep their current
        // squid list.
        squidIpMap.putAll(map);
    }
            
    public synchronized void addSquidIp(String host, String ip) {
        String ips = squidIpMap.get(host);
        if (ips == null) {
            ips = ip;
        } else {
            String[] array = ip.split(",");
            for (int i = 0; i < array.length; i++) {
                if (!("," + ips + ",").contains("," + array[i] + ",")) {
                    ips += "," + array[i];                    
                }
            }
        }
        squidIpMap.put(host, ips.replace(",,", ","));
    }
    
    public synchronized void removeSquidIp(String host, String ip) {
        String ips = squidIpMap.get(host);
        if (ips == null) {
            return;
        }
        if (ip == null || ip.length() < 0) {
            return;
        }
        String[] array = ip.split(",");
        for (int i = 0; i < array.length; i++) {
            // Wrapping in commas lets the first and last entries match too. For example, removing
            // "b" from "a,b,c" gives ",a,c,", which the trimming below turns into "a,c".
            ips = ("," + ips + ",").replace("," + array[i] + ",", ",").replace(",,", ",");
        }
        // When every address is removed, only a comma is left, and the host is dropped from the
        // map.
        if (ips.length() == 0 || ips.equals(",")) {
            squidIpMap.remove(host);
            return;
        }
        if (ips.startsWith(",")) {
            ips = ips.substring(1);
        }
        if (ips.endsWith(",")) {
            ips = ips.substring(0, ips.length() - 1);
        }
        squidIpMap.put(host, ips);
    }
    
    /**
     * Returns null when the host has no squids; callers treat this the same as an empty array.
     */
    protected synchronized String[] getSquidIp(String host) {
        String ip = squidIpMap.get(host);
        if (ip != null) {
            return ip.split(",");
        }
        return null;
    }
    
    public ModelAndView handleRequest(HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        HashMap<String, Object> model = new HashMap<String, Object>();
        HttpRequestInfo reqInfo = new HttpRequestInfo(request);
        String cmd = reqInfo.getParameter("cmd", "none");
        String url = reqInfo.getParameter("url", "");
        String ips = reqInfo.getParameter("ips", "");
        String host = reqInfo.getParameter("host", "");
        model.put("cmd", cmd);
        // The model gets the live map, so the page shows the map as it stands after this request's
        // change.
        model.put("squidIpMap", squidIpMap);
        model.put("host", host);
        model.put("url", url);
        model.put("ips", ips);
        if (cmd.equalsIgnoreCase("none")) {
            return new ModelAndView(squidView, model);
        }
        if (cmd.equalsIgnoreCase("purge")) {
            if (url.length() == 0) {
                log.error("no url");
                model.put("result", "<span style='color:red'>ERROR: no url parameter</span>");
            } else {
                model.put("result", purgeUrl(url));
            }            
            return new ModelAndView(squidView, model);
        }
        if (cmd.equalsIgnoreCase("addIp")) {
            if (host.length() == 0 || ips.length() == 0) {
                log.error("addip: no host or ips");
                model.put("result", "<span style='color:red'>ERROR: no host or ips parameter</span>");
            } else {
                addSquidIp(host, ips);
                model.put("result", "added");
            }
            return new ModelAndView(squidView, model);
        }
        if (cmd.equalsIgnoreCase("removeIp")) {
            if (host.length() == 0 || ips.length() == 0) {
                log.error("removeIp: no host or ips");
                model.put("result", "<span style='color:red'>ERROR: no host or ips parameter</span>");
            } else {
                removeSquidIp(host, ips);
                model.put("result", "removed");
            }
            return new ModelAndView(squidView, model);
        }
        // Any command not handled above is passed to the host's squids as a cache manager report
        // name, so a host is required.
        if (host.length() == 0) {
            log.error("no host");
            model.put("result", "<span style='color:red'>ERROR: no host parameter</span>");
        } else {            
            model.put("result", getSquidInfo(host, cmd));
        }
        return new ModelAndView(squidView, model);
    }

    public String getSquidView() {
        return squidView;
    }

    public void setSquidView(String squidView) {
        this.squidView = squidView;
    }

    public Map<String, String> getSquidIpMap() {
        return squidIpMap;
    }
    
}
