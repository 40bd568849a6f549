/*
 * Sets a product's inventory tag: a valid product label wins; otherwise a per-SKU cached status is
 * used; otherwise `compute` derives one. `compute` builds an `InventoryTag` from stock, number of
 * sizes in stock and first sale date, then has `TagCondition` evaluate it against a condition
 * chosen by the SKU's category. Two lookup maps (SKU to category, category to condition) are
 * reloaded from the database by a daemon timer started at class load. Each reload replaces the
 * volatile maps as whole references.
 */
package com.calnotro.ec.search.searcher;

import com.calnotro.ec.common.config.Constants;
import com.calnotro.ec.search.model.Product;
import com.calnotro.framework.cache.Cache;
import com.calnotro.framework.cache.CacheHelper;
import com.calnotro.framework.util.PropertyUtil;
import com.calnotro.fw.common.util.StringKit;
import com.calnotro.publish.plant.merchandise.entity.InventoryTag;
import com.calnotro.publish.plant.merchandise.service.TagCondition;
import com.calnotro.publish.plant.merchandise.service.impl.TagConditionImpl;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.logicalcobwebs.proxool.ProxoolException;
import org.logicalcobwebs.proxool.configuration.JAXPConfigurator;

public class InventoryTagHelper {

    /**
     * Ten minutes in milliseconds; it is the sync period and, divided by 1000, the cache lifetime
     * of 600 seconds.
     */
    protected static int MAX_PERIOD = 10 * 60 * 1000 ;
    /**
     * Cache key prefix, so SKU "A1" is stored under "INVENTORY_TAG_A1".
     */
    protected static String INVENTORY_TAG = "INVENTORY_TAG_";

    protected static TagCondition tagCondition = new TagConditionImpl();
    protected static Cache cache = CacheHelper.getCache("OsCache");

    /**
     * SimpleDateFormat is not thread-safe, so compute() uses these shared instances under a lock on
     * sdfNone.
     */
    protected static SimpleDateFormat sdfTrue = new SimpleDateFormat("yyyy-MM-dd");
    protected static SimpleDateFormat sdfNone = new SimpleDateFormat("yyyyMMdd");

    //SKU 对应 大分类
    protected static volatile Map<String,String> TYPE_MAP ;
    //大分类 对应 商品标签判定条件
    protected static volatile Map<String,String> COND_MAP ;

    /**
     * Null means no sync is scheduled; `init` and `close` use it to start and stop syncing.
     */
    protected static Timer cmsTimer = null ;

    static {
        System.out.println("InventoryTagHelper init()");
        init();
    }

    /**
     * Zero delay makes the first sync start at once on the timer thread. The daemon flag keeps the
     * timer from holding the JVM open.
     */
    public static void init(){
        if(cmsTimer == null){
            cmsTimer = new Timer(true) ;
            cmsTimer.schedule(new CmsSyncTasker(),0 , MAX_PERIOD);
        }
    }

    /**
     * The maps are cleared in place, not nulled, so `compute` afterwards does not wait and its
     * lookups find nothing.
     */
    public static void close(){
        if(cmsTimer != null){
            cmsTimer.cancel();
            cmsTimer = null ;
        }
        if(TYPE_MAP != null){
            TYPE_MAP.clear() ;
        }
        if(COND_MAP != null){
            COND_MAP.clear();
        }
    }

    /**
     * A label accepted by `StringKit.isValid` is applied without caching. An empty or missing
     * cached value triggers `compute` and a fresh cache entry.
     */
    public static void fillsWith(Product product){
        String status = null ;
        if(StringKit.isValid(product.getLabel())){
            status = product.getLabel();
            product.setInventoryTag(status);
            return;
        }
        String sku = product.getPartNumber();
        status = getCache(sku);
        if(status != null && status.length() > 0){
            product.setInventoryTag(status);
        }else{
            status = compute(product);
            setCache(sku,status);
            product.setInventoryTag(status);
        }
    }

    protected static String getCache(String sku){
        String valkey = INVENTORY_TAG + sku ;
        return (String) cache.get(valkey);
    }

    /**
     * The old entry is removed first, then the value is stored with a 600-second lifetime.
     */
    protected static void setCache(String sku , String val){
        String valkey = INVENTORY_TAG + sku ;
        cache.remove(valkey);
        cache.put(valkey,val, Integer.valueOf(MAX_PERIOD/1000));
    }

    /**
     * 获取商品标签信息
     * @param product
     */
    protected static String compute(Product product){
        int inventory = product.getInventory() ;

        // Size count stays 0 when inventory is not positive or no size is listed with stock.
        int sizecount = 0 ;
        String sizes = product.getSizeWithInventory();
        // Stock and sizes text longer than one character are both required. The first and last
        // characters are dropped before splitting on '#'. For example, "#S#M#" becomes "S#M",
        // giving 2; "##" leaves "", which still counts as 1.
        if(inventory > 0 && sizes != null && sizes.length() > 1){
            String swi = product.getSizeWithInventory();
            swi = swi.substring(1 , swi.length() -1);
            sizecount = swi.split("#").length ;
        }
        InventoryTag it = new InventoryTag() ;
        it.setQuantity((long) inventory);
        it.setSaleDate(product.getFirstDate());
        it.setSizeCount((long) sizecount);
        it.setSku(product.getPartNumber());

        // Waits at most 300 × 100 ms, about 30 seconds, for the first sync; it stops as soon as
        // both maps are assigned.
        for(int c = 0 ;(TYPE_MAP == null || COND_MAP == null) && c < 300 ; c ++){
            try {
                Thread.sleep(100);
            }catch (Exception e){}
        }

        // A SKU with no or blank category falls to "默认". A category without its own condition uses
        // the "默认" condition. `cond` stays null only when no map is loaded or no default row
        // exists.
        String type = TYPE_MAP!= null ? TYPE_MAP.get(it.getSku()) : null ;
        type = type != null && type.trim().length()>0 ? type : "默认";
        String cond = COND_MAP  != null ? COND_MAP.get(type) : null ;
        cond = (cond == null && COND_MAP != null) ? COND_MAP.get("默认") : cond ;

        it.setProductType(type);

        String saleDate = it.getSaleDate() ;
        saleDate = saleDate == null ? "" : saleDate.trim() ;

        // Chinese year, month and day markers and slashes become dashes, and one trailing dash is
        // dropped. For example, "yyyy年M月" becomes "yyyy-M-", then "yyyy-M", and the next branch
        // adds "-01".
        saleDate = saleDate.replace("年","-").replace("月","-").replace("日","-").replace("/","-");
        saleDate = saleDate.endsWith("-") ? saleDate.substring(0 , saleDate.length() -1) : saleDate ;

        // A dash at position 0 does not count. A date with exactly one dash has no day, so the
        // first day is appended.
        if(saleDate.indexOf('-') > 0){
            if(saleDate.indexOf('-', saleDate.indexOf('-') + 1 ) < 0){
                saleDate = saleDate + "-01" ;
            }
        }else{
            saleDate = saleDate.trim();
            // Undashed six-character text is treated as yyyyMM and eight characters as yyyyMMdd,
            // reformatted to yyyy-MM-dd. A parse failure leaves the text unchanged.
            if(saleDate.length() == 6){
                saleDate = saleDate + "01" ;
            }
            if(saleDate.length() == 8){
                synchronized (sdfNone) {
                    try {
                        saleDate = sdfTrue.format(sdfNone.parse(saleDate));
                    }catch (Exception e){}
                }
            }
        }

        it.setSaleDate(saleDate);

        // The status is read back from the tag after `parseStatus` has evaluated the condition
        // against it.
        tagCondition.parseStatus(it,cond);
        return it.getStatus();
    }

    static class CmsSyncTasker extends TimerTask{
        /**
         * Skips a run while a previous one is still working.
         */
        public static boolean running = false;

        @Override
        public void run() {
            if(running){
                return;
            }

            running = true;
            Connection con = null ;
            try {
                con =  getConnection() ;
                // Both maps are fully built in locals before being published, so readers never see
                // a half-filled map. `compute` stops waiting only once both fields are set.
                Map<String,String> condMap = getProductTagCond(con) ;
                Map<String,String> typeMap = getSkuProductType(con) ;

                TYPE_MAP = typeMap ;
                COND_MAP = condMap ;
            }catch (Throwable e){
                // On a first failure the maps become empty rather than null, which ends the startup
                // wait in compute() and sends every SKU to the default; later failures keep the
                // maps of the last good run.
                TYPE_MAP = TYPE_MAP != null ? TYPE_MAP : new LinkedHashMap<>() ;
                COND_MAP = COND_MAP != null ? COND_MAP : new LinkedHashMap<>() ;
                e.printStackTrace();
            }finally{
                try {
                    closeConnection(con);
                }catch (Exception e){}
            }
            running = false ;
        }
    }

    /**
     * Active rows (STATUS = 1) map category to condition text, and a repeated category keeps the
     * last row read. Errors are rethrown, so the sync task keeps the maps from its last good run.
     */
    protected static Map<String,String> getProductTagCond(Connection con){

        Map<String,String> productCondMap = new LinkedHashMap<>() ;
        Statement state = null ;
        ResultSet rs = null ;

        try{
            state = con.createStatement() ;
            rs = state.executeQuery("select PRODUCT_TYPE,CONTENT from PRODUCT_TAG_CONDITION where STATUS = 1" ) ;

            String productType = null ;
            String content = null ;
            while(rs.next()){
                productType = rs.getString(1) ;
                content = rs.getString(2);
                productCondMap.put(productType,content) ;
            }

            rs.close();
            state.close();
        }catch(Exception e){
            e.printStackTrace();
            throw new IllegalStateException(e);
        }finally{
            try {
                if (rs != null) {
                    rs.close();
                }
                if (state != null) {
                    state.close();
                }
            }catch (Exception e){}
        }

        return productCondMap  ;
    }

    /**
     * Loads the set of keywords defined as '大分类', then assigns each SKU the first keyword in its
     * list that is in that set. A keyword that has a slash is accepted only if it also contains
     * "大分类". On an error, the entries collected so far are returned.
     */
    protected static Map<String,String> getSkuProductType(Connection con){
        Map<String,String> productTypeMap = new LinkedHashMap<>() ;

        Statement state =null ;
        ResultSet rs = null ;
        try {

            Set<String> typeSet = new HashSet<String>();
            state = con.createStatement();
            rs = state
                    .executeQuery("select KEYWORD,DEFINE from PRODUCT_KEYWORD_DEFINE where DEFINE = '大分类'");
            while (rs.next()) {
                String keyword = rs.getString(1);
                typeSet.add(keyword);
            }

            rs.close();

            rs = state.executeQuery("select SKU,KEYWORDS from PRODUCT_KEYWORD");

            String sku = null;
            String kws = null;
            String kwtype = "";
            while (rs.next()) {
                sku = rs.getString(1);
                kws = rs.getString(2);
                if (kws == null)
                    continue;
                // Keywords are split on '#' when one is present, otherwise on CRLF line breaks.
                String[] kwarr = (kws.indexOf('#') >= 0) ? kws.split("#") : kws
                        .split("\r\n");
                kwtype = "";
                for (String kw : kwarr) {

                    if (kw.trim().length() <= 0)
                        continue;

                    // Only the text before a slash past position 0 is matched. For example,
                    // "X/大分类" matches X, while "X/other" is skipped even when X is in the set.
                    String _kw = (kw.indexOf('/') > 0) ? kw.substring(0,
                            kw.indexOf('/')).trim() : kw.trim();

                    if (typeSet.contains(_kw)) {
                        if ((kw.indexOf('/') > 0 && kw.indexOf("大分类") >= 0)
                                || kw.indexOf('/') < 0) {
                            kwtype = _kw;
                            break;
                        }
                    }
                }

                // SKUs with no category are left out, so `compute` gives them the default type.
                if(kwtype.length() > 0){
                    productTypeMap.put(sku,kwtype) ;
                }
            }

            rs.close();
            state.close();
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            try{
                if(rs != null){
                    rs.close();
                }
                if(state != null){
                    state.close();
                }
            }catch (Exception e){}
        }

        return productTypeMap ;
    }

    /**
     * Proxool is configured from proxool.xml at the classpath root and its driver is loaded, with
     * failures of either step ignored. The connection then comes from `DriverManager` using the
     * indexing database URL in `Constants`.
     */
    protected static java.sql.Connection getConnection() throws ClassNotFoundException, SQLException, ProxoolException {

        try {
            JAXPConfigurator.configure(PropertyUtil.getRealPath4ClassPath() + "proxool.xml",
                    false);
        }catch(Exception e){}


        try {
            Class.forName("org.logicalcobwebs.proxool.ProxoolDriver");
        }catch(Exception e){}

        return  DriverManager.getConnection(Constants.INDEXING_DB_MYSQL_URL);

    }

    protected static void closeConnection(Connection con){
        try {
            if (con != null) {
                con.close();
            }
        }catch (SQLException e){
            e.printStackTrace();
        }
    }




}
