package com.calnotro.framework.entity;

import com.calnotro.framework.util.DateUtil;

import java.io.Serializable;
import java.util.Date;

/**
 * 时间段对象类
 * 这个类不可修改
 * Date start以包含在内,而Date end包含在外
 * 时间段的关系表达为 [start, end)
 */
public class Period implements Serializable,Cloneable {

	private static final long serialVersionUID = 1434057059143480604L;
	
	/**
	 * 一年的月数
	 */
	public final static int ONE_YEAR_MONTH = 12;
	
	/**
	 * 开始时间
	 */
	protected Date start = null;

	/**
	 * 结束时间
	 */
	protected Date end = null;

	/**
	 * 构造指定Start,end的时间Period
	 * @param start , include in
	 * @param end , exclude not in
	 * @return
	 */
	public static Period getInstance(Date start , Date end){
		return new Period(start, end);
	}
	
	/**
	 * 构造指定date开始,指定时长的时间Period, 开始时间可以任意
	 * @param date
	 * @param msPeriod 毫秒数
	 * @return
	 */
	public static Period getInstance(Date date , long msPeriod){
		return new Period(date, msPeriod);
	}
	
	/**
	 * 构造从当前时间开始,指定时长的时间Period
	 * @param msPeriod 毫秒数
	 * @return
	 */
	public static Period getInstance(long msPeriod){
		return new Period(new Date(), msPeriod);
	}
	
	/**
	 * 构造从当前天的零点开始,指定时长的时间Period
	 * @param msPeriod 毫秒数
	 * @return
	 */
	public static Period getCleanInstance(long msPeriod){
		return new Period(DateUtil.getCleanDay(new Date()), msPeriod);
	}
	
	/**
	 * 以当前时间构造当前日的时间段对象，返回起点是当天的零点
	 * @return
	 */
	public static Period getCleanDayPeriod(){
		return getDayPeriod(DateUtil.getCleanDay(new Date()));
	}
	
	/**
	 * 以当前给定时间构造当前日的时间段对象，返回起点是给定时间当天的零点
	 * @param date 
	 * @return
	 */
	public static Period getCleanDayPeriod(Date date){
		return getDayPeriod(DateUtil.getCleanDay(date));
	}
	
	/**
	 * 通用日期区间
	 */
	public static Period getDayPeriod(){
		return getDayPeriod(new Date());
	}
	
	/**
	 * 通用日期区间
	 */
	public static Period getDayPeriod(Date date){
		// 86,400,000 ms is 24 hours, measured from the given instant, not from midnight.
		return new Period(date, 86400000L);
	}
	
	/**
	 * 以当前时间构造当前周的时间段对象，返回起点是本周的第一天
	 * @return
	 */
	public static Period getCleanWeekPeriod(){
		return getWeekPeriod(DateUtil.getFirstDayOfWeek());
	}
	
	/**
	 * 以当前给定时间构造当前周的时间段对象，返回起点是本周的第一天
	 * @param date 
	 * @return
	 */
	public static Period getCleanWeekPeriod(Date date){
		return getWeekPeriod(DateUtil.getFirstDayOfWeek(date));
	}
	
	/**
	 * 通用周区间 7天
	 */
	public static Period getWeekPeriod(){
		return getWeekPeriod(new Date());
	}
	
	/**
	 * 通用周区间 
	 */
	public static Period getWeekPeriod(Date date){
		// 604,800,000 ms is 7 days from the given instant.
		return new Period(date, 604800000L);
	}
	
	/**
	 * 以当前时间构造当前月的时间段对象，返回起点是本月的第一天
	 * @return
	 */
	public static Period getCleanMonthPeriod(){
		return getMonthPeriod(DateUtil.getFirstDayOfMonth());
	}
	
	/**
	 * 最近给定时间月的时间段对象，返回起点是给定时间本月的第一天
	 * @param date
	 * @return
	 */
	public static Period getCleanMonthPeriod(Date date){
		return getMonthPeriod( DateUtil.getFirstDayOfMonth(date) );
	}
	
	/**
	 * 通用月区间
	 */
	public static Period getMonthPeriod(){
		return getMonthPeriod(new Date());
	}
	/**
	 * 通用月区间
	 */
	public static Period getMonthPeriod(Date date){
		// Month, season and year periods are subclasses that move by calendar units.
		return new MonthPeriod(date);
	}
	
	/**
	 * 最近季度的第一个月时间段对象，返回起点是给定时间季度的第一个月
	 * @return
	 */
	public static Period getCleanSeasonPeriod(){
		return getSeasonPeriod(DateUtil.getFirstDayOfSeason());
	}
	
	/**
	 * 最近给定时间季度的第一个月的时间段对象，返回起点是给定时间季度的第一个月
	 * @param date 
	 * @return
	 */
	public static Period getCleanSeasonPeriod(Date date){
		return getSeasonPeriod(DateUtil.getFirstDayOfSeason(date));
	}
	
	/**
	 * 通用季度区间 
	 */
	public static Period getSeasonPeriod(){
		return getSeasonPeriod(new Date());
	}
	
	/**
	 * 通用季度区间 
	 */
	public static Period getSeasonPeriod(Date date){
		return new SeasonPeriod(date);
	}

	/**
	 * 最近年的第一个月时间段对象，返回起点是给定时间年的第一个月
	 * @return
	 */
	public static Period getCleanYearPeriod(){
		return getYearPeriod(DateUtil.getFirstDayOfYear());
	}
	
	/**
	 * 最近给定时间年的第一个月的时间段对象，返回起点是给定时间年的第一个月
	 * @param date 
	 * @return
	 */
	public static Period getCleanYearPeriod(Date date){
		return getYearPeriod(DateUtil.getFirstDayOfYear(date));
	}
	
	/**
	 * 通用年的区间 
	 */
	public static Period getYearPeriod(){
		return getYearPeriod(new Date());
	}
	
	/**
	 * 通用年的区间 
	 */
	public static Period getYearPeriod(Date date){
		return new YearPeriod(date);
	}
	/**
	 * Used by subclasses; leaves msPeriod at its default of 1 ms.
	 */
	protected Period(){
		
	}
	
	/**
	 * 受保护的构造函数，只应该由Factory调用
	 * @param start
	 * @param end
	 */
	protected Period(Date start, Date end) {
		super();
		// The length is stored so that addPeriod can move by whole periods later.
		msPeriod = DateUtil.getIntervalMs(start, end);
		init(start, end);
	}
	
	/**
	 * 受保护的构造函数，只应该由Factory调用
	 * @param start , include in
	 * @param msPeriod 时间区长
	 */
	protected Period(Date date, long msPeriod){
		// For example a 1-day length from 2005-05-03 00:00 ends at 2005-05-04 00:00, which is
		// outside the period.
		this(date, DateUtil.getDateAfterMs(date, msPeriod));
	}

	protected void init(Date start, Date end) {
		this.start=start;
		this.end=end;
	}
	
	/**
	 * 实现接口,是实例构造
	 * @return 一个新的Period
	 */
	public synchronized Object clone() {
		// Builds a new plain Period from start and end, whatever the runtime class is.
		return new Period(this.start, this.end);
	}
	
	/**
	 * 测试date时候在之前
	 * @param date 
	 * @return true or false
	 */
	public boolean before(Date date){
		return DateUtil.before(start, date);
	}
	
	/**
	 * 测试date时候在之后
	 * @param date 
	 * @return true or false
	 */
	public boolean after(Date date){
		return DateUtil.after(end, date);
	}
	
	/**
	 * 指定date时候在本Period之内
	 * @param date
	 * @return true or false
	 */
	public boolean inPeriod(Date date){
		return DateUtil.inPeriod(start, end, date);
	}
	
	public Period addPeriod(long delta){
		// Moves start by msPeriod*delta; a week period with delta -1 starts 604,800,000 ms earlier
		// and keeps its length.
		return new Period(DateUtil.getDateAfterMs(start, msPeriod*delta), msPeriod);
	}
	
	/**
	 * 用于滚动的Period,get prev time unit  
	 * @return
	 */
	public Period getPrevPeriod(){
		return addPeriod(-1);
	}
	
	/**
	 * 用于滚动的Period, get next time unit
	 * @return
	 */
	public Period getNextPeriod(){
		return addPeriod(1);
	}
	
	/**
	 * 比较内容
	 * @param obj 
	 * @return
	 */
	public boolean equals(Object obj) {
		
		if(obj==null){
			return false;
		}
		
		// The exact class must match, so a Period and a MonthPeriod with the same dates are not
		// equal.
		if( obj.getClass() != getClass()){
			return false;
		}
		
        Period p = (Period) obj;
        
        // Throws NullPointerException if the other period has a null start or end.
        if (p.end.equals(end) && p.start.equals(start) ) {
        	return true;
        }
        return false;
    }

	public int hashCode() {
        int result;
        result = (start != null ? start.hashCode() : 0);
        result = 31 * result + (end != null ? end.hashCode() : 0);
        return result;
    }
	
	/**
	 * 默认状况下打印完整信息
	 */
    public String toString(){
    	return toString("yyyy-MM-dd HH:mm:ss");
    }
    
    /** 
     * 边界为半闭，不应该将start,end要相同处理
     * @return
     */
    public String toString(String datePattern) {
    	return toString(datePattern, datePattern);
    }
    
    public String toString(String startPattern , String endPattern ){
    	return DateUtil.formatDate(start, startPattern )+" ~ "+DateUtil.formatDate(end, endPattern );
    }

	/** 
	 * time period 长原始存放,便于生成不同类型的Period
	 */
	protected long msPeriod = 1L ;

	/**
	 * 获取结束时间
	 */
	public Date getEnd() {
		return end;
	}

	/**
	 * 获取开始时间
	 */
	public Date getStart() {
		return start;
	}
	
	/**
	 * Manual check that prints week periods and their rolling.
	 */
	public static void main(String[] args) {
		Date date = DateUtil.parseDate("2005-05-03");
		Date d1 = DateUtil.parseDate("2005-04-01");
		Date d2 = DateUtil.parseDate("2005-06-01");
		System.out.println(date);
		
		Period p = getCleanWeekPeriod();
		System.out.println("getCleanWeekPeriod:"+p);
		System.out.println(p.getNextPeriod().getNextPeriod().getPrevPeriod());
		System.out.println(p.getPrevPeriod());
		System.out.println(p.getPrevPeriod().getClass());
		System.out.println();
		
		p = getCleanWeekPeriod(date);
		System.out.println("getCleanWeekPeriod date:"+p);
		System.out.println("inPeriod:"+p.inPeriod(date)+",before:"+p.before(d1)+",after:"+p.after(d2));
		System.out.println();
		
		p = getWeekPeriod();
		System.out.println("getWeekPeriod:"+p);
		System.out.println(p.getNextPeriod().getNextPeriod().getPrevPeriod());
		
		System.out.println();
		p = getWeekPeriod(date);
		System.out.println("getWeekPeriod date:"+p);
		System.out.println(p.getNextPeriod().getNextPeriod().getPrevPeriod());
	}
}
