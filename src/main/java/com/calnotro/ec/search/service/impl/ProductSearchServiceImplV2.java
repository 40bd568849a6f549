/*
 * Serves product searches as a Spring bean by delegating to the searcher from
 * IndexSearcherV2.getInstance and decorating the results. Products from the lookup and map-based
 * searches pass through InventoryTagHelper.fillsWith. Lookups by entry id, entry id list or sku
 * also sort each product's sizes with ComparatorSize. searchCondition builds a composite cache key
 * from the filter map and runs a full search only when the getConditions map has no entry for that
 * key. The searchSameKeyPorducts overloads pass straight through, and the shorter ones supply an
 * empty kwOrders list.
 */
package com.calnotro.ec.search.service.impl;

import com.calnotro.ec.search.model.Condition;
import com.calnotro.ec.search.model.Product;
import com.calnotro.ec.search.searcher.IndexSearcherV2;
import com.calnotro.ec.search.searcher.InventoryTagHelper;
import com.calnotro.ec.search.service.ProductSearchServiceV2;
import com.calnotro.ec.search.util.ComparatorSize;
import com.calnotro.framework.util.PageList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.search.highlight.InvalidTokenOffsetsException;
import org.springframework.stereotype.Service;

@Service("productSearchServiceV2")
public class ProductSearchServiceImplV2 implements ProductSearchServiceV2 {
    private IndexSearcherV2 indexSearcher = null;

    private ComparatorSize comparatorSize = new ComparatorSize();

    /**
     * Takes the searcher's default instance; the other constructor asks for the instance tied to
     * indexPath.
     */
    public ProductSearchServiceImplV2() {
        indexSearcher = IndexSearcherV2.getInstance();
    }

    public ProductSearchServiceImplV2(String indexPath) {
        indexSearcher = IndexSearcherV2.getInstance(indexPath);
    }

    @Override
    public Product search(String entryId) throws IOException, InvalidTokenOffsetsException, ParseException {
        Product p = indexSearcher.search(entryId);
        if (p == null) {
            return null;
        }
        Collections.sort(p.getSizes(), comparatorSize);
        // Sizes are sorted before inventory tags are filled, and the same product object is
        // returned.
        return fillInventoryTag(p);
    }

    @Override
    public Product searchBySku(String sku) throws IOException, InvalidTokenOffsetsException, ParseException {
        Product p = indexSearcher.searchBySku(sku);
        if (p == null) {
            return null;
        }
        Collections.sort(p.getSizes(), comparatorSize);
        return fillInventoryTag(p);
    }

    @Override
    public List<Product> search(List<String> entryList) throws IOException, InvalidTokenOffsetsException,
            ParseException {
        List<Product> list = new ArrayList<Product>();
        if (entryList == null) {
            return list;
        }
        for (String entryId : entryList) {
            // Ids with no hit are skipped, so the list follows entryList's order but can be
            // shorter. Tags are filled once the list is complete, and a null list returns an empty
            // one.
            Product p = indexSearcher.search(entryId);
            if (p == null) {
                continue;
            }
            Collections.sort(p.getSizes(), comparatorSize);
            list.add(p);
        }
        return fillInventoryTag(list);
    }

    @Override
    public PageList<Product> search(Map<String, String> map, String orderBy, int pageSize, int pageNum)
            throws IOException, ParseException, InvalidTokenOffsetsException {
        // The cast holds because fillInventoryTag returns the very list it was given. Map-based
        // searches leave sizes in the order the searcher produced.
        return (PageList<Product>) fillInventoryTag(indexSearcher.search(map, orderBy, pageSize, pageNum));
    }

    @Override
    public List<Product> search(Map<String, String> map, String orderBy, int top) throws IOException, ParseException,
            InvalidTokenOffsetsException {
        // Top-N is page 1 with a page size of top.
        return fillInventoryTag(indexSearcher.search(map, orderBy, top, 1));
    }

    @Override
    public Condition searchCondition(Map<String, String> parameter) throws IOException, ParseException,
            InvalidTokenOffsetsException {
        Map<String, Condition> map = indexSearcher.getConditions();
        // cache key built from the given combination of cate, mainKeywords and name
        String key = null;
        // The key begins with those of cate, mainKeywords and name that are set. For example,
        // cate=12 with mainKeywords=shoe begins "12-shoe".
        if (parameter.get("cate") != null && parameter.get("name") == null && parameter.get("mainKeywords") == null) {
            key = parameter.get("cate");
        } else if (parameter.get("cate") == null && parameter.get("name") == null
                && parameter.get("mainKeywords") != null) {
            key = parameter.get("mainKeywords");
        } else if (parameter.get("cate") == null && parameter.get("mainKeywords") == null
                && parameter.get("name") != null) {
            key = parameter.get("name");
        } else if (parameter.get("cate") != null && parameter.get("mainKeywords") != null
                && parameter.get("name") == null) {
            key = parameter.get("cate") + "-" + parameter.get("mainKeywords");
        } else if (parameter.get("cate") != null && parameter.get("name") != null
                && parameter.get("mainKeywords") == null) {
            key = parameter.get("cate") + "-" + parameter.get("name");
        } else if (parameter.get("mainKeywords") != null && parameter.get("name") != null
                && parameter.get("cate") == null) {
            key = parameter.get("mainKeywords") + "-" + parameter.get("name");
        } else if (parameter.get("cate") != null && parameter.get("mainKeywords") != null
                && parameter.get("name") != null) {
            key = parameter.get("cate") + "-" + parameter.get("mainKeywords") + "-" + parameter.get("name");
        } else {
            // With none of cate, mainKeywords and name set, no facets are built and null is
            // returned, even if brand or other filters are present.
            return null;
        }

        if (parameter.get("brand") != null) {
            // Brand is prefixed, so brand=X with cate=12 gives "X-12".
            key = parameter.get("brand") + "-" + key;
        }
        // Every filter with its name goes into the key too, so searches that differ in any filter,
        // or give the same text under another name, get facets of their own.
        key = key + "-" + new TreeMap<String, String>(parameter);

        // The key ends with a TreeMap copy of parameter, whose entries print sorted by name, as in
        // {cate=12, color=red}, so the map's iteration order does not change the key. A null name
        // in parameter makes that copy throw NullPointerException.
        Condition c = map.get(key);
        if (c != null) {
            return c;
        }
        c = new Condition();
        // Up to 9999 hits, with no order given, feed the facets; because they go through search,
        // each one already has its inventory tags.
        List<Product> products = search(parameter, null, 9999);
        if (products != null && products.size() > 0) {
            Product p = products.get(0);
            p = products.get(products.size() - 1);
            // Distinct size strings and colour names are gathered in first-seen order, with
            // List.contains dropping repeats.
            for (Product product : products) {
                for (Product item : product.getSizes()) {
                    if (!c.getSizes().contains(item.getSizeStr())) {
                        c.getSizes().add(item.getSizeStr());
                    }
                }
                if (!c.getColorNames().contains(product.getColorName())) {
                    c.getColorNames().add(product.getColorName());
                }
            }
        }
        // Sizes are sorted by natural order, then stored even when empty, so a combination with no
        // hits is not searched again while it stays in the map.
        Collections.sort(c.getSizes());
        map.put(key, c);
        return c;
    }

    private Product fillInventoryTag(Product p) {
        InventoryTagHelper.fillsWith(p);
        return p;
    }

    /**
     * Fills each product in place and returns the same list object, null or empty lists included;
     * the PageList cast in the paged search relies on this.
     */
    private List<Product> fillInventoryTag(List<Product> list) {
        if (list != null && list.size() > 0) {
            for (Product p : list) {
                fillInventoryTag(p);
            }
            return list;
        } else {
            return list;
        }
    }

    @Override
    public List<Product> searchSameKeyPorducts(String brand, String keywords, int maxSize) throws IOException,
            InvalidTokenOffsetsException, ParseException {
        // Passes a fresh empty kwOrders list to the four-argument overload.
        return this.searchSameKeyPorducts(brand, keywords, new LinkedList<String>(), maxSize);
    }

    @Override
    public List<Product> searchSameKeyPorducts(String keywords, int maxSize) throws IOException,
            InvalidTokenOffsetsException, ParseException {
        // Passes a fresh empty kwOrders list to the three-argument overload.
        return this.searchSameKeyPorducts(keywords, new LinkedList<String>(), maxSize);
    }

    @Override
    public List<Product> searchSameKeyPorducts(String brand, String keywords, List<String> kwOrders, int maxSize)
            throws IOException, InvalidTokenOffsetsException, ParseException {
        // Direct delegation: unlike the other searches here, these results get neither size
        // sorting nor inventory tags.
        return indexSearcher.searchSameKeyPorducts(brand, keywords, kwOrders, maxSize);
    }

    @Override
    public List<Product> searchSameKeyPorducts(String keywords, List<String> kwOrders, int maxSize) throws IOException,
            InvalidTokenOffsetsException, ParseException {
        return indexSearcher.searchSameKeyPorducts(keywords, kwOrders, maxSize);
    }

}
