/*
 * Raw Comparator that orders search Products by entry id parsed as an integer, larger ids first.
 * The main method sorts ids 1, 3, 2, 6 and prints 6, 3, 2, 1.
 */
package com.calnotro.ec.common.util;

import com.calnotro.ec.search.model.Product;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ComparatorProduct implements Comparator{

	
	public int compare(Object o1, Object o2) {
		// Pairs where either object is not a Product compare as equal. A null or non-numeric entry
		// id makes parseInt throw NumberFormatException.
		if(o1 instanceof Product && o2 instanceof Product){
			Product b0 = (Product)o1;
			Product b1 = (Product)o2;
			if(Integer.parseInt(b0.getEntryId()) < Integer.parseInt(b1.getEntryId())){
				return 1;
			}
			if(Integer.parseInt(b0.getEntryId()) > Integer.parseInt(b1.getEntryId())){
				return -1;
			}
		}
			return 0;
		}
	
	public static void main(String args[]){
		Product p = new Product();
		p.setEntryId("1");
		Product p1 = new Product();
		p1.setEntryId("3");
		Product p2 = new Product();
		p2.setEntryId("2");
		Product p3 = new Product();
		p3.setEntryId("6");
		List<Product> list = new ArrayList<Product>();
		list.add(p);
		list.add(p1);
		list.add(p2);
		list.add(p3);
		ComparatorProduct c = new ComparatorProduct();
		Collections.sort(list, c);
		for(Product bean : list){
			System.out.println(bean.getEntryId());
		}
	}



}
