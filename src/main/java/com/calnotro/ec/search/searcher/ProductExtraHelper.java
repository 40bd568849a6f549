/*
 * Derives extra display attributes for catalog entries. Each entry gets a supply flag from its
 * inventory and buyability, then promotion, discount and label texts cut from its long
 * description, where a section is a <dt>name：</dt> heading followed by <dd> content. Section names
 * are looked up by code in ProductDescHelper.descType. Sections whose codes are listed in
 * ProductDescHelper.ignoredesc are then cut out of the long description. Both ProductDescHelper
 * fields are read as shared static state.
 */
package com.calnotro.ec.search.searcher;

import com.calnotro.ec.search.indexing.Catentry;
import com.calnotro.fw.common.util.StringKit;

import java.util.Map;

import org.apache.log4j.Logger;

public class ProductExtraHelper {
	protected static final Logger logger = Logger.getLogger(ProductExtraHelper.class);
	/**
	 * 填充产品额外属性
	 */
	public static void fill(Map<String, Catentry> catentrys){
		//1代表供应;0代表不供应;
		long cur = System.currentTimeMillis();
		// A failure on one entry is logged with its part number and does not stop the remaining
		// entries.
		for(String catentryId : catentrys.keySet()){
			Catentry p = catentrys.get(catentryId);
			try {
				fill(p);
			} catch (Exception e) {
				logger.warn( "ProductExtra fill error, partNumber:"+p.getPartNumber(), e);
			}
		}
		logger.info("ProductExtra fill use time:"+(System.currentTimeMillis()-cur));
	}

	protected static void fill(Catentry p) {
		String ignoredesc = ProductDescHelper.ignoredesc;
		Map<String,String> descType = ProductDescHelper.descType;
		// Both counts must be positive: inventory 5 with buyable 0 still gives "0".
		if(p.getInventory()>0 && p.getBuyable()>0){
			p.setSupplied("1");
		}
		else{
			p.setSupplied("0");
		}
		
		// Without descType only the supply flag is set, and promotion, discount and label keep
		// whatever values they had.
		if(descType==null) return;
		String promotion=getFromDescription(descType.get("PROMOTION"), p,false);
		p.setPromotion(promotion);
		String discount=getFromDescription(descType.get("DISCOUNT"), p,false);
		p.setDiscount(discount);
		String label=getFromDescription(descType.get("LABEL"),p,false);
		p.setLabel(label);
		if(StringKit.isValid(label)){
			// indexOf matches when the label occurs anywhere inside SELLOUT_MARKERS, and only then
			// is a supplied entry switched to not supplied.
			if(SELLOUT_MARKERS.indexOf(label)>=0 && "1".equals(p.getSupplied())){
				p.setSupplied("0");
			}
		}
		
		if(StringKit.isValid(ignoredesc)){
			// ignoredesc is a comma-separated list of codes. Blank items are skipped, and each
			// section found is removed from the description rather than returned.
			for(String descCode : ignoredesc.split(",")){
				if(StringKit.isValid(descCode.trim())){
					getFromDescription(descType.get(descCode.trim()), p,true);
				}
			}
		}
	}

	protected static String getFromDescription(String cnName, Catentry p,boolean isRemoved) {
		String fragment="";
		if(!StringKit.isValid(cnName)) return fragment;
		try {
			String longDesc = p.getLongdescription();
			fragment= getFragmentText(cnName, longDesc);
			if(fragment==null || fragment.trim().length()<=0){
				return fragment;
			}else{
				if(isRemoved){
					longDesc = longDesc.replace(fragment, "");
					p.setLongdescription(longDesc);
				}
				// Returns the text between the first <dd> and the last </dd>. If </dd> is missing,
				// substring throws and the catch below hands back the whole fragment instead.
				return fragment.substring(fragment.indexOf("<dd>")+"<dd>".length(),fragment.lastIndexOf("</dd>"));
			}
		} catch (Exception e) {
		}
		return fragment;
	}

	protected static String getFragmentText(String cnName, String content) {
		if(cnName==null || cnName.trim().length()<=0) return "";
		if(content==null || content.trim().length()<=0) return "";
		String mark="<dt>"+cnName+"：</dt>";
		int begin=content.indexOf(mark);
		if(begin>0){
			int end=content.indexOf("<dt>",begin+mark.length());
			if(end<0){
				end=content.indexOf("</dl>",begin+mark.length());
			}
			if(end>0){
				return content.substring(begin,end);
			}
		}
		return "";
	}

	
	private static String SELLOUT_MARKERS = "即将发售，售罄";
}
