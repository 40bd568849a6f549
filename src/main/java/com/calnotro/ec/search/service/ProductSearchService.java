package com.calnotro.ec.search.service;

import com.calnotro.ec.search.model.Condition;
import com.calnotro.ec.search.model.Product;
import com.calnotro.framework.util.PageList;

import java.io.IOException;
import java.util.List;

import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.search.highlight.InvalidTokenOffsetsException;

/**
 * Product search built on positional filter arguments. A null argument is passed down to the index
 * searcher unchanged.
 */
public interface ProductSearchService {
    /**
     * 根据条件查找，进行必要的分页
     * 
     * @param cateId
     * @param name
     * @param color
     * @param size
     * @param maxInventory
     * @param keywords
     * @param firstDate
     * @param typeId
     * @param beginPrice
     * @param endPrice
     * @param orderBy
     * @param pageSize
     * @param pageNum
     * @return
     */
    PageList<Product> search(String cateId, String name, String color, String size, int maxInventory,
            String keywords, String firstDate, String typeId, String beginPrice, String endPrice, String orderBy,
            int pageSize, int pageNum) throws IOException, ParseException, InvalidTokenOffsetsException;

    /**
     * 根据条件查找，若有数量限制，使用该函数
     * 
     * @param cateId
     * @param name
     * @param color
     * @param size
     * @param maxInventory
     * @param keywords
     * @param firstDate
     * @param typeId
     * @param beginPrice
     * @param endPrice
     * @param orderBy
     * @param top
     * @return
     */
    List<Product> search(String cateId, String name, String color, String size, int maxInventory,
            String keywords, String firstDate, String typeId, String beginPrice, String endPrice, String orderBy,
            int top) throws IOException, ParseException, InvalidTokenOffsetsException;

    /**
     * 根据 entryId 精确查找
     * 
     * @param entryId
     * @return
     */
    Product search(String entryId) throws IOException, InvalidTokenOffsetsException, ParseException;

    /**
     * 根据 entry id 列表查找
     * 
     * @param entryList
     * @return
     */
    List<Product> search(List<String> entryList) throws IOException, InvalidTokenOffsetsException, ParseException;

    /**
     * 根据分类获取选择面
     * 
     * @param cateId
     * @return
     */
    Condition searchCondition(String cateId) throws IOException, ParseException, InvalidTokenOffsetsException;

    /**
     * 根据cateId搜索，按照销量、收藏数降序
     * 
     * @param cateId
     * @param top
     * @return
     * @throws InvalidTokenOffsetsException
     * @throws ParseException
     * @throws IOException
     */
    List<Product> searchTopSale(String cateId, int top) throws IOException, ParseException,
            InvalidTokenOffsetsException;

    /**
     * 根据saleCate搜索，按照上架日期、库存降序
     * 
     * @param saleCate
     * @param top
     * @return
     * @throws IOException
     * @throws ParseException
     * @throws InvalidTokenOffsetsException
     */
    List<Product> searchBySaleCate(String saleCate, int top) throws IOException, ParseException,
            InvalidTokenOffsetsException;

    /**
     * 根据keywords搜索，按照销量、收藏数降序
     * 
     * @param keyword
     * @param top
     * @return
     * @throws IOException
     * @throws ParseException
     * @throws InvalidTokenOffsetsException
     */
    List<Product> searchByKeyword(String keyword, int top) throws IOException, ParseException,
            InvalidTokenOffsetsException;

    /**
     * 根据saleCate和keywords搜索，按照库存降序
     * 
     * @param saleCate
     * @param keyword
     * @param top
     * @return
     * @throws IOException
     * @throws ParseException
     * @throws InvalidTokenOffsetsException
     */
    List<Product> searchByKeyword(String saleCate, String keyword, int top) throws IOException, ParseException,
            InvalidTokenOffsetsException;
}
