/*
 * Spreads the products of several brands over a result list so that the brands alternate. range
 * interleaves the per-brand lists in blocks of sizePerLine. filter builds one BrandState per brand
 * and steps them page by page, letting short brands borrow slots from the brand with the most free
 * items; getTotalPages and getMaxFreeBrand are its helpers. main prints a sample interleaving in
 * rows of four.
 */
package com.calnotro.ec.search;

import com.calnotro.ec.search.model.Product;
import com.calnotro.ec.search.searcher.BrandState;
import com.calnotro.publish.common.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrandInterpose {
	public static void main(String[] args) {

		System.out.println("a:" + CommonUtil.encyptByMD5("123456"));
		Map<String, Integer> map = new HashMap<String, Integer>();
		map.put("1", new Integer(100));
		map.put("2", new Integer(50));
		map.put("3", new Integer(52));
		BrandInterpose interpose = new BrandInterpose();
		List<Product> l1 = new ArrayList<Product>();
		for (int i = 0; i < 12; i++) {
			Product p = new Product();
			p.setEntryId("a" + i);
			l1.add(p);
		}
		List<Product> l2 = new ArrayList<Product>();
		for (int i = 0; i < 11; i++) {
			Product p = new Product();
			p.setEntryId("b" + i);
			l2.add(p);
		}
		List<Product> l3 = new ArrayList<Product>();
		for (int i = 0; i < 8; i++) {
			Product p = new Product();
			p.setEntryId("c" + i);
			l3.add(p);
		}
		Map<String, List<Product>> map1 = new HashMap<String, List<Product>>();
		map1.put("a", l1);
		map1.put("b", l2);
		map1.put("c", l3);
		// Brands a, b and c hold 12, 11 and 8 products. If the keys come out in that order, each
		// pass takes four items from each brand, so passes one and two give 24 items. Pass three
		// takes a8 to a11 and b8 to b10, and every remaining slot finds the largest brand, a,
		// exhausted. That makes 31 items in all.
		List<Product> ret = interpose.range(map1, 4);
		int i = 0;
		for (Product p : ret) {
			System.out.print(p.getEntryId() + " ");
			i++;
			if (i % 4 == 0) {
				System.out.println(" ");
			}
		}
	}

	/**
	 * Takes up to sizePerLine items from each brand per pass, in key order, with brand2index
	 * holding each brand's next position. A slot whose brand is exhausted is filled from the brand
	 * with the longest list, judged by list size rather than by items left; if that brand is used
	 * up too, the slot stays empty. Passes repeat until every product has been added. An empty map
	 * gives an empty list.
	 */
	public List<Product> range(Map<String, List<Product>> map, int sizePerLine) {
		List<Product> list = new ArrayList<Product>();
		Map<String, Integer> brand2index = new HashMap<String, Integer>();
		for (String brand : map.keySet()) {
			brand2index.put(brand, new Integer(0));
		}
		int total = getTotalInMap(map);
		int add = 0;
		while (true) {
			for (String brand : map.keySet()) {
				for (int i = 0; i < sizePerLine; i++) {
					if (map.get(brand).size() > brand2index.get(brand).intValue()) {
						list.add(map.get(brand).get(brand2index.get(brand).intValue()));
						add++;
						brand2index.put(brand, brand2index.get(brand).intValue() + 1);
					} else {
						String supportBrand = getMaxMap(map);
						if (map.get(supportBrand).size() > brand2index.get(supportBrand).intValue()) {
							list.add(map.get(supportBrand).get(brand2index.get(supportBrand).intValue()));
							add++;
							brand2index.put(supportBrand, brand2index.get(supportBrand).intValue() + 1);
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

	private int getTotalInMap(Map<String, List<Product>> map) {
		int total = 0;
		for (String brand : map.keySet()) {
			total += map.get(brand).size();
		}
		return total;
	}
	
	private String getMaxMap(Map<String, List<Product>> map){
		String ret = null;
		for (String brand : map.keySet()) {
			if(ret == null){
				ret = brand;
			}else if(map.get(ret).size() < map.get(brand).size()){
				ret = brand;
			}
		}
		return ret;
	}

	/**
	 * Returns null, after printing a message, when page is outside 1 to the page count. Otherwise
	 * it replays every page from the first up to page, so the returned states include the
	 * borrowing done on all earlier pages.
	 */
	public Map<String, BrandState> filter(Map<String, Integer> map, int sizePerBrand, int page) {
		Map<String, BrandState> ret = new HashMap<String, BrandState>();
		// 1.init
		for (String brand : map.keySet()) {
			int brandTotal = map.get(brand).intValue();
			ret.put(brand, new BrandState(brand, brandTotal, sizePerBrand));
		}
		int pageCount = getTotalPages(ret, sizePerBrand);
		if (page < 1 || page > pageCount) {
			System.out.println(page + "page error!");
			return null;
		}
		for (int i = 0; i < page; i++) {
			// 2.1 reset
			for (BrandState bs : ret.values()) {
				bs.reset();
			}
			// 2.2 nextPage base allBrand
			for (BrandState bs : ret.values()) {
				bs.nextPage();
			}
			// 2.3 brands missing items borrow from the brand with the most free items
			for (BrandState bs : ret.values()) {
				if (bs.getMiss() > 0) {
					// Makes at most one borrow attempt per other brand; the value support returns
					// becomes the new shortfall.
					for (int j = 0; j < ret.size() - 1; j++) {
						BrandState maxBs = getMaxFreeBrand(ret);
						if (maxBs.getFree() == 0) {
							break;
						}
						int m = maxBs.support(bs.getMiss());
						bs.setMiss(m);
						if (m == 0) {
							break;
						}
					}
				}
			}
		}
		return ret;
	}

	public BrandState getMaxFreeBrand(Map<String, BrandState> ret) {
		BrandState brandState = null;
		for (BrandState bs : ret.values()) {
			if (brandState == null) {
				brandState = bs;
			} else if (brandState.getFree() < bs.getFree()) {
				brandState = bs;
			}
		}
		return brandState;
	}

	public int getTotal(Map<String, BrandState> ret) {
		int total = 0;
		for (BrandState bs : ret.values()) {
			total += bs.getTotal();
		}
		return total;
	}

	public int getTotalPages(Map<String, BrandState> ret, int sizePerBrand) {
		int pageSize  = ret.size() * sizePerBrand;
		// Each page holds sizePerBrand items per brand. Totals of 100, 50 and 52 over three brands
		// at four each give 202 / 12, rounded up to 17 pages. An empty map gives 0 / 0, which is
		// NaN and casts to 0.
		return (int) Math.ceil((double) getTotal(ret) / pageSize);
	}

	public class p {
		String name;

		public p(String name) {
			super();
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}
}
