/*
 * Declares product searches against the index. These are paged or top-N searches driven by a map
 * of field filters and an order string, exact lookups by entry id or sku, and lookups for a list
 * of entry ids. It also declares the facet Condition for a filter combination and the
 * searchSameKeyPorducts family.
 */
package com.calnotro.ec.search.service;

import com.calnotro.ec.search.model.Condition;
import com.calnotro.ec.search.model.Product;
import com.calnotro.framework.util.PageList;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.search.highlight.InvalidTokenOffsetsException;

public interface ProductSearchServiceV2 {
    /**
     * 根据条件查找，进行必要的分页
     * 
     * @param parameter 支持查找的字段：cate、brand、name、color、size、mainKeywords、price、orders、取任意组合
     * @return
     */
    PageList<Product> search(Map<String, String> parameter, String orderBy, int pageSize, int pageNum)
            throws IOException, ParseException, InvalidTokenOffsetsException;

    /**
     * 根据条件查找，若有数量限制，使用该函数
     * 
     * @param parameter 支持查找的字段：cate、brand、name、color、size、mainKeywords、price、orders、取任意组合
     * @param top
     * @return
     */
    List<Product> search(Map<String, String> parameter, String orderBy, int top) throws IOException, ParseException,
            InvalidTokenOffsetsException;

    /**
     * 根据 entryId 精确查找
     * 
     * @param entryId
     * @return
     */
    Product search(String entryId) throws IOException, InvalidTokenOffsetsException, ParseException;

    /**
     * 根据 sku 精确查找
     * 
     * @param sku
     * @return
     */
    Product searchBySku(String sku) throws IOException, InvalidTokenOffsetsException, ParseException;

    /**
     * 根据 entry id 列表查找
     * 
     * @param entryList
     * @return
     */
    List<Product> search(List<String> entryList) throws IOException, InvalidTokenOffsetsException, ParseException;

    /**
     * 获取选择面
     * 
     * @param parameter 支持查找的字段：cate、brand、name、mainKeywords、取任意组合
     * @return
     */
    Condition searchCondition(Map<String, String> parameter) throws IOException, ParseException,
            InvalidTokenOffsetsException;

    /**
     * In ProductSearchServiceImplV2, this overload and the next one pass a fresh empty kwOrders
     * list to the overloads below them.
     */
    List<Product> searchSameKeyPorducts(String brand, String keywords, int maxSize) throws IOException,
            InvalidTokenOffsetsException, ParseException;

    List<Product> searchSameKeyPorducts(String keywords, int maxSize) throws IOException, InvalidTokenOffsetsException,
            ParseException;

    /**
     * In ProductSearchServiceImplV2, brand, keywords, kwOrders and maxSize all go unchanged to
     * IndexSearcherV2, which decides how they shape the result.
     */
    List<Product> searchSameKeyPorducts(String brand, String keywords, List<String> kwOrders, int maxSize)
            throws IOException, InvalidTokenOffsetsException, ParseException;

    /**
     * The variant without a brand; in the implementation it is also a direct pass-through to the
     * index searcher.
     */
    List<Product> searchSameKeyPorducts(String keywords, List<String> kwOrders, int maxSize) throws IOException,
            InvalidTokenOffsetsException, ParseException;
}
