/*
 * Lays out brand-grouped products for paged display. range interleaves the lists so each brand
 * contributes sizePerLine items per round, and borrows from the largest brand when one runs short.
 * filter replays paging with one BrandState per brand, lets the brand with the most free capacity
 * cover another brand's shortfall, and returns the state after the requested page. getTotalPages
 * and getMaxFreeBrand serve filter.
 */
package com.calnotro.ec.search.searcher;

import com.calnotro.ec.search.model.Product;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 档期预告分页方案
 */
public class SearcherHelper {
	/**
	 * 返回品牌集合按照每行size展示的分页序列
	 * 
	 * @param map
	 * @param sizePerLine
	 * @return
	 */
	public List<Product> range(Map<String, List<Product>> map, int sizePerLine) {
		List<Product> list = new ArrayList<Product>();
		Map<String, Integer> brand2index = new HashMap<String, Integer>();
		for (String brand : map.keySet()) {
			brand2index.put(brand, new Integer(0));
		}
		int total = getTotalInMap(map);
		int add = 0;
		// Each round visits every brand. A slot a brand cannot fill is taken from the brand with
		// the longest list, judged by total size rather than by what is left, and is left empty if
		// that brand is used up too. The loop ends once every product is added, and an empty map
		// ends after one pass.
		while (true) {
			for (String brand : map.keySet()) {
				for (int i = 0; i < sizePerLine; i++) {
					if (map.get(brand).size() > brand2index.get(brand)) {
						list.add(map.get(brand).get(brand2index.get(brand)));
						add += 1;
						brand2index.put(brand,new Integer(brand2index.get(brand) + 1));
					} else {//不足时，支持;
						//找出多余的最多元素的brand
						String supportBrand = getMaxMap(map);
						if (map.get(supportBrand).size() > brand2index.get(supportBrand)) {
							list.add(map.get(supportBrand).get(brand2index.get(supportBrand)));
							add += 1;
							brand2index.put(supportBrand,new Integer(brand2index.get(supportBrand) + 1));
						}
					}
				}
			}
			if (add >= total) {
				break;
			}
		}
		return list;
	}
	
	public Map<String, BrandState> filter(Map<String, Integer> map, int sizePerBrand,int page){
		Map<String, BrandState> ret=new HashMap<String, BrandState>();
		for(String brand: map.keySet()){
			int brandTotal=map.get(brand);
			ret.put(brand, new BrandState(brand, brandTotal, sizePerBrand));
		}
		int pageCount=getTotalPages(ret, sizePerBrand);
		// Returns null when page is outside 1..pageCount. An empty map yields zero pages, so every
		// page is rejected.
		if(page<1 || page>pageCount){
			System.out.println(page +"page error!");
			return null;
		}
		
		// The state returned is the one left after replaying pages 1 through page in order.
		for(int i=0;i<page;i++){
			for(BrandState bs: ret.values()){
				bs.reset();
			}
			for(BrandState bs: ret.values()){
				bs.nextPage();
			}
			for(BrandState bs: ret.values()){
				if(bs.getMiss()>0){
					//找到可以支持的Brand
					for(int j=0;j<ret.size()-1;j++){
						// Up to size-1 donors are tried for each short brand, each time the one
						// with the most free capacity. Whatever support reports as still missing
						// becomes the brand's new miss.
						BrandState maxBs=getMaxFreeBrand(ret);
						if(maxBs.getFree()==0) break;
						int m=maxBs.support(bs.getMiss());
						bs.setMiss(m);
						if(m==0) break;
					}
				}
			}
		}
		
		return ret;
	}

	public BrandState getMaxFreeBrand(Map<String, BrandState> ret) {
		BrandState brandState=null;
		for(BrandState bs: ret.values()){
			if(brandState==null){
				brandState=bs;
			}else {
				// The strict comparison keeps the first brand seen on ties, and an empty map
				// returns null.
				if(brandState.getFree()<bs.getFree()){
					brandState=bs;
				}
			}
		}
		return brandState;
	}
	
	public int getTotal(Map<String, BrandState> ret){
		int total=0;
		for(BrandState bs: ret.values()){
			total+=bs.getTotal();
		}
		
		return total;
	}
	
	private int getTotalInMap(Map<String,List<Product>> map){
		int total=0;
		for(String brand: map.keySet()){
			total+=map.get(brand).size();
		}
		return total;
	}
	private String getMaxMap(Map<String, List<Product>> map) {
		String ret=null;
		for(String brand: map.keySet()){
			if(ret==null){
				ret=brand;
			}else if(map.get(ret).size()<map.get(brand).size()){
				ret=brand;
			}
		}
		return ret;
	}
	public int getTotalPages(Map<String, BrandState> ret,int sizePerBrand){
		// Example: 3 brands, sizePerBrand 4 and 25 products give pageSize 12 and ceil(25/12.0) = 3
		// pages.
		int pageSize=ret.size() * sizePerBrand;
		return new Integer((int)Math.ceil(getTotal(ret)/(double)pageSize));
	}
	
}
