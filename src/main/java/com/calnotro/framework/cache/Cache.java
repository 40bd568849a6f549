package com.calnotro.framework.cache;

/**
 * 
 * 通用cache接远类
 */
public interface Cache {

	/**
	 * 从cache中获取缓存对象,如果对象过期就返回null
	 * @param key
	 * @return
	 */
	public Object get(String key);
	
	/**
	 * 判断缓存信息是否在cache中
	 * @param key
	 * @return
	 */
	public boolean contains(String key);
	
	/**
	 * 设置对象到cache中,永远有效
	 * @param key
	 * @param value
	 */
	public void put(String key, Object value);
	
	/**
	 * 设置cache对象,指定对象有效时间,秒为单位
	 * @param key
	 * @param value
	 * @param expireSeconds
	 */
	public void put(String key, Object value, int expireSeconds);
	
	/**
	 * 从cache中删除对象
	 * @param key
	 */
	public void remove(String key);
	
	/**
	 * 清空cache中缓存信息
	 */
	public void clear();
	
	/**
	 * 初始化
	 * @return
	 */
	Cache init();
	
	/**
	 * 关闭destroy
	 */
	void destroy();

}
