/*
 * Draws weighted random ids: each added item claims a half-open slice of 10,000,000 slots sized by
 * its rate. checkout picks a uniform slot and returns the id whose slice holds it, or 0 when the
 * slot is unclaimed. Hit and draw counters give observed rates.
 */
package com.calnotro.framework.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class RandomCheckout {
	private static Random rnd = new Random();
	private static int base = 10000000;
	
	private int totalRate = 0;
	private AtomicInteger checkoutNum = new AtomicInteger(0);
	private Map<Integer, Item> manager = new HashMap<Integer, Item>();
	
	public boolean addItem(int id, float rate){
		// A rate of 0.05 claims 500,000 slots; an item that would push the total past base is
		// refused with nothing changed.
		int rateValue = Math.round(rate * base);
		if ((totalRate + rateValue) > base){
			return false;
		}
		Item item = new Item();
		item.id = id;
		item.rate = rate;
		item.begin = totalRate;
		item.end = totalRate + rateValue;
		totalRate = item.end;
		manager.put(id, item);
		
		return true;
	}
	
	public int checkout(){
		int value = rnd.nextInt(base);
		checkoutNum.incrementAndGet();
		for (Item item : manager.values()) {
			if (value >= item.begin && value < item.end) {
				item.hit.incrementAndGet();
				return item.id;
			}
		}
		
		return 0;
	}
	
	public float getTotalRate() {
		return (float)totalRate / base;
	}

	public int getCheckoutNum() {
		return checkoutNum.get();
	}
	
	public int getHitNum(int id){
		Item item = manager.get(id);
		if (item == null) {
			return 0;
		}
		return item.hit.get();
	}
	
	/**
	 * Before any checkout this is 0/0 in float, which gives NaN.
	 */
	public float getHitRate(int id){
		return (float)getHitNum(id) / getCheckoutNum();
	}
	
	public Set<Integer> getIdSet(){
		return manager.keySet();
		
	}

	private class Item{
		int id = 0;
		float rate = 0.001f;
		int begin = 0;
		int end = 0;
		
		AtomicInteger hit = new AtomicInteger(0);
	}
	
	public static void main(String[] args) {
		RandomCheckout rc = new RandomCheckout();
		rc.addItem(1, 0.00001f);
		rc.addItem(2, 0.05f);
		rc.addItem(3, 0.10f);
		
		// The slices here are [0,100), [100,500100) and [500100,1500100), so about 15% of draws
		// hit an item.
		System.out.println(rc.getTotalRate());
		for (int i = 0; i < 500000; i++) {
			rc.checkout();
		}
		
		for (Integer id : rc.getIdSet()) {
			System.out.println(id + ":" + rc.getHitNum(id) + ":" + rc.getHitRate(id));
		}
	}
	
}
