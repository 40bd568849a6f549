/*
 * Serves product searches by delegating to the searcher from IndexSearcher.getInstance. Top-N
 * queries reuse the paged search as its first page. Lookups by entry id sort each product's sizes
 * with ComparatorSize. Per-category facet Conditions are built from a price-ordered search and
 * stored in the map the searcher returns from getConditions. searchBySaleCate and the two-argument
 * searchByKeyword pass a query string rather than separate criteria.
 */
package com.calnotro.ec.search.service.impl;

import com.calnotro.ec.search.model.Condition;
import com.calnotro.ec.search.model.Product;
import com.calnotro.ec.search.searcher.IndexSearcher;
import com.calnotro.ec.search.service.ProductSearchService;
import com.calnotro.ec.search.util.ComparatorSize;
import com.calnotro.framework.util.PageList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.highlight.InvalidTokenOffsetsException;

public class ProductSearchServiceImpl implements ProductSearchService {
    private IndexSearcher indexSearcher = null;

    private ComparatorSize comparatorSize = new ComparatorSize();

    /**
     * Takes the searcher's default instance; the other constructor asks for the instance tied to
     * indexPath.
     */
    public ProductSearchServiceImpl() {
        indexSearcher = IndexSearcher.getInstance();
    }

    public ProductSearchServiceImpl(String indexPath) {
        indexSearcher = IndexSearcher.getInstance(indexPath);
    }

    @Override
    public PageList<Product> search(String cateId, String name, String color, String size, int maxInventory,
            String keywords, String firstDate, String typeId, String beginPrice, String endPrice, String orderBy,
            int pageSize, int pageNum) throws IOException, ParseException, InvalidTokenOffsetsException {
        return indexSearcher.search(cateId, name, color, size, maxInventory, keywords, firstDate, typeId, beginPrice,
                endPrice, orderBy, pageSize, pageNum);
    }

    @Override
    public List<Product> search(String cateId, String name, String color, String size, int maxInventory,
            String keywords, String firstDate, String typeId, String beginPrice, String endPrice, String orderBy,
            int top) throws IOException, ParseException, InvalidTokenOffsetsException {
        // Top-N is the first page with a page size of top, so top=10 returns at most the first ten
        // hits.
        return indexSearcher.search(cateId, name, color, size, maxInventory, keywords, firstDate, typeId, beginPrice,
                endPrice, orderBy, top, 1);
    }

    @Override
    public Condition searchCondition(String cateId) throws IOException, ParseException, InvalidTokenOffsetsException {
        Map<String, Condition> map = indexSearcher.getConditions();
        // A Condition already stored for this cateId is returned without searching again.
        Condition c = map.get(cateId);
        if (c != null) {
            return c;
        }
        c = new Condition();
        // Fetches up to 9999 products in the category, cheapest first, so the first and last
        // entries give the price range; products past that count add no sizes or colours.
        List<Product> products = search(cateId, null, null, null, 0, null, null, null, null, null, "price asc", 9999);
        if (products != null && products.size() > 0) {
            Product p = products.get(0);
            // The minimum is truncated to int, so 19.9 becomes 19; the maximum is rounded up, so
            // a filter up to it keeps the dearest product.
            c.setMinPrice((int) p.getPrice());
            p = products.get(products.size() - 1);
            c.setMaxPrice((int) Math.ceil(p.getPrice()));
            // Distinct size strings from every product's size entries, and distinct colour names,
            // are gathered in first-seen order, with List.contains dropping repeats.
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
        // Sizes are sorted by their natural order here, not by the ComparatorSize used for a
        // product's own sizes.
        Collections.sort(c.getSizes());
        // Stored even when the search found nothing, so a category with no hits keeps an empty
        // Condition whose prices were never set.
        map.put(cateId, c);
        return c;
    }

    @Override
    public Product search(String entryId) throws IOException, InvalidTokenOffsetsException, ParseException {
        Product p = indexSearcher.search(entryId);
        if (p == null) {
            return null;
        }
        // Sorts the sizes list in place on the product the searcher returned.
        Collections.sort(p.getSizes(), comparatorSize);
        return p;
    }

    @Override
    public List<Product> search(List<String> entryList) throws IOException, InvalidTokenOffsetsException,
            ParseException {
        List<Product> list = new ArrayList<Product>();
        if (entryList == null) {
            return list;
        }
        // Ids with no hit are skipped, so the result follows entryList's order but can be shorter;
        // a null list gives an empty one.
        for (String entryId : entryList) {
            Product p = indexSearcher.search(entryId);
            if (p == null) {
                continue;
            }
            Collections.sort(p.getSizes(), comparatorSize);
            list.add(p);
        }
        return list;
    }

    @Override
    public List<Product> searchTopSale(String cateId, int top) throws IOException, ParseException,
            InvalidTokenOffsetsException {
        return this.search(cateId, null, null, null, 0, null, null, null, null, null, "sale desc,funs desc", top);
    }

    @Override
    public List<Product> searchBySaleCate(String saleCate, int top) throws IOException, ParseException,
            InvalidTokenOffsetsException {
        // Matches saleCate as given, ordered by firstDate descending and then by inventory
        // descending, and takes the first page of top hits.
        return indexSearcher.search("saleCate:" + saleCate, "firstDate desc,inventory desc", top, 1, false);
    }

    @Override
    public List<Product> searchByKeyword(String keyword, int top) throws IOException, ParseException,
            InvalidTokenOffsetsException {
        // keyword fills only the keywords criterion; the order is sale descending with funs
        // breaking ties, as in searchTopSale.
        return indexSearcher.search(null, null, null, null, 0, keyword, null, null, null, null, "sale desc,funs desc",
                top, 1);
    }

    @Override
    public List<Product> searchByKeyword(String saleCate, String keyword, int top) throws IOException, ParseException,
            InvalidTokenOffsetsException {
        // The trailing "*" makes saleCate a prefix match. Both arguments are escaped, so query
        // syntax in them is searched as text.
        return indexSearcher.search("saleCate:" + QueryParser.escape(saleCate) + "* AND keywords:"
                + QueryParser.escape(keyword), "inventory desc", top, 1);
    }

}
