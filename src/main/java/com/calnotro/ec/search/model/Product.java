/*
 * Holds one catalog item's search and display data: identifiers, prices, inventory, descriptions,
 * keyword strings, and nested lists of size variants, related items, same-keyword items, bundles
 * and evaluations. Most members are plain accessors, but several getters derive or change state
 * when read. getSizes parses sizeStr into child Products and caches the list, getMainKeywords
 * rewrites its own field, and the description getters unescape a few HTML entities on every read.
 * toString reads through these getters, so printing a Product also triggers those caches and
 * rewrites. Equality and hashing use entryId alone, so entryId must be set before a Product is
 * compared or placed in a hash-based collection.
 */
package com.calnotro.ec.search.model;

import com.calnotro.ec.catalog.entity.CatentEvalVO;

import java.util.ArrayList;
import java.util.List;

public class Product {

	String entryId;
	String brand;
	String sex;
	String type;
	String mainKeywords;
	String category;
	double priority;
	String partNumber;
	String tenPartNumber;
	String name;
	double listPrice;
	double price;
	double pointPrice;
	String date;
	int sale;
	String point;
	int inventory;
	/**
	 * Starts as an empty list, so toString can loop over bundles even when no setter was ever
	 * called.
	 */
	List<Bundle> bundles = new ArrayList<Bundle>();

	// picture
	int picNum;

	// description
	String shortdescription;
	String longdescription;
	String auxdescription1;
	String auxdescription2;

	// detail info
	String colorName;
	String sizeStr;

	int funs;
	/**
	 * Stays null until getSizes builds it from sizeStr or setSizes assigns it; null is the signal
	 * for getSizes to parse again.
	 */
	List<Product> sizes;
	List<Product> related;
	List<Product> samekeys;
	String keywords;
	String keywordsCms;
	String saleCate;
	int buyable;
	String promotion;
	String firstDate;
	String firstMonth;
	String sizeWithInventory;
	String inventoryTag;

	/**
	 * Starts empty rather than null, like bundles and catentEvalVO, so callers can add to it
	 * without a setter.
	 */
	List<String> categorys = new ArrayList<String>();
	
	String discount;
	String supplied;
	String label;
	/**
	 * Starts empty; setCatentEvalVO replaces the list reference instead of copying entries into
	 * it.
	 */
	List<CatentEvalVO> catentEvalVO = new ArrayList<CatentEvalVO>();

	public List<CatentEvalVO> getCatentEvalVO() {
		return catentEvalVO;
	}

	public void setCatentEvalVO(List<CatentEvalVO> catentEvalVO) {
		this.catentEvalVO = catentEvalVO;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public List<String> getCategorys() {
		return categorys;
	}

	public void setCategorys(List<String> categorys) {
		this.categorys = categorys;
	}

	public String getSizeWithInventory() {
		return sizeWithInventory;
	}

	public void setSizeWithInventory(String sizeWithInventory) {
		this.sizeWithInventory = sizeWithInventory;
	}

	/**
	 * Returns an empty string instead of null, so callers can concatenate or compare without a
	 * null check; getKeywords does the same.
	 */
	public String getPromotion() {
		return promotion == null ? "" : promotion;
	}

	public void setPromotion(String promotion) {
		this.promotion = promotion;
	}

	public String getKeywords() {
		return keywords == null ? "" : keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public int getBuyable() {
		return buyable;
	}

	public void setBuyable(int buyable) {
		this.buyable = buyable;
	}

	public String getSaleCate() {
		return saleCate;
	}

	public void setSaleCate(String saleCate) {
		this.saleCate = saleCate;
	}

	public int getFuns() {
		return funs;
	}

	public void setFuns(int funs) {
		this.funs = funs;
	}

	public String getSizeStr() {
		return sizeStr;
	}

	public void setSizeStr(String sizeStr) {
		this.sizeStr = sizeStr;
	}

	/**
	 * Parses sizeStr as comma-separated "size=entryId=inventory" entries into child Products and
	 * caches the result. For example, "S=101=3,M=102=0" yields two children: size S with entryId
	 * 101 and inventory 3, then size M with entryId 102 and inventory 0. Once built, the list is
	 * returned as is, so later changes to sizeStr are not seen until setSizes(null) clears the
	 * cache.
	 */
	public List<Product> getSizes() {
		if (sizes != null)
			return sizes;
		sizes = new ArrayList<Product>();
		if (sizeStr != null) {
			String[] _sizes = sizeStr.split(",");
			for (String size : _sizes) {
				// An empty entry comes from two adjacent commas, as in "S=1=2,,M=3=4", and is
				// skipped. Trailing commas produce no entries because split drops trailing empty
				// strings.
				if (size.length() == 0)
					continue;
				String[] kv = size.split("=");
				// Entries that do not have exactly three parts are skipped silently, e.g. "S=101"
				// or "S=101=3=x". A non-numeric third part makes parseInt throw
				// NumberFormatException, which aborts the whole parse.
				if (kv.length == 3) {
					Product p = new Product();
					p.setEntryId(kv[1]);
					p.setSizeStr(kv[0]);
					p.setInventory(Integer.parseInt(kv[2]));
					sizes.add(p);
				}
			}
		}
		return sizes;
	}

	public void setSizes(List<Product> sizes) {
		this.sizes = sizes;
	}

	/**
	 * Creates an empty list on first access, so this getter does not return null and callers can
	 * add related items directly to the returned list.
	 */
	public List<Product> getRelated() {
		if (related == null) {
			this.related = new ArrayList<Product>();
		}
		return related;
	}

	public void setRelated(List<Product> related) {
		this.related = related;
	}

	/**
	 * Same lazy creation as getRelated: the first call installs an empty list that later calls
	 * keep returning.
	 */
	public List<Product> getSamekeys() {
		if (samekeys == null) {
			this.samekeys = new ArrayList<Product>();
		}
		return samekeys;
	}

	public void setSamekeys(List<Product> samekeys) {
		this.samekeys = samekeys;
	}

	public int getPicNum() {
		return picNum;
	}

	public void setPicNum(int picNum) {
		this.picNum = picNum;
	}

	/**
	 * Unescaping happens on each read; the stored field keeps the escaped text that was passed to
	 * the setter.
	 */
	public String getShortdescription() {
		return formatHtmlString(shortdescription);
	}

	public void setShortdescription(String shortdescription) {
		this.shortdescription = shortdescription;
	}

	public String getLongdescription() {
		return formatHtmlString(longdescription);
	}

	public void setLongdescription(String longdescription) {
		this.longdescription = longdescription;
	}

	public String getAuxdescription1() {
		return formatHtmlString(auxdescription1);
	}

	public void setAuxdescription1(String auxdescription1) {
		this.auxdescription1 = auxdescription1;
	}

	public String getAuxdescription2() {
		return formatHtmlString(auxdescription2);
	}

	public void setAuxdescription2(String auxdescription2) {
		this.auxdescription2 = auxdescription2;
	}

	public String getColorName() {
		return colorName;
	}

	public void setColorName(String colorName) {
		this.colorName = colorName;
	}

	public List<Bundle> getBundles() {
		return bundles;
	}

	public void setBundles(List<Bundle> bundles) {
		this.bundles = bundles;
	}

	public int getInventory() {
		return inventory;
	}

	public void setInventory(int inventory) {
		this.inventory = inventory;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getPartNumber() {
		return partNumber;
	}

	public void setPartNumber(String partNumber) {
		this.partNumber = partNumber;
	}

	public String getTenPartNumber() {
		return tenPartNumber;
	}

	public void setTenPartNumber(String tenPartNumber) {
		this.tenPartNumber = tenPartNumber;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEntryId() {
		return entryId;
	}

	public void setEntryId(String entryId) {
		this.entryId = entryId;
	}

	public double getListPrice() {
		return listPrice;
	}

	public void setListPrice(double listPrice) {
		this.listPrice = listPrice;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getSale() {
		return sale;
	}

	public void setSale(int sale) {
		this.sale = sale;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public double getPointPrice() {
		return pointPrice;
	}

	public String getFirstDate() {
		return firstDate;
	}

	public String getFirstMonth() {
		return firstMonth;
	}

	public void setFirstMonth(String firstMonth) {
		this.firstMonth = firstMonth;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getSupplied() {
		return supplied;
	}

	public void setSupplied(String supplied) {
		this.supplied = supplied;
	}

	public void setFirstDate(String firstDate) {
		this.firstDate = firstDate;
	}

	public void setPointPrice(double pointPrice) {
		this.pointPrice = pointPrice;
	}

	public double getPriority() {
		return priority;
	}

	public void setPriority(double priority) {
		this.priority = priority;
	}

	public String getInventoryTag() {
		return inventoryTag;
	}

	public void setInventoryTag(String inventoryTag) {
		this.inventoryTag = inventoryTag;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * When the value contains '#', drops the first and last characters and turns the remaining '#'
	 * into commas. The result is stored back into the field. For example, "#a#b#" becomes "a#b"
	 * and then "a,b". Because the field is overwritten, the next call finds no '#' and returns it
	 * unchanged, so the conversion happens once.
	 */
	public String getMainKeywords() {
		if (mainKeywords!=null && mainKeywords.indexOf("#")>=0){
			mainKeywords = mainKeywords.substring(1, mainKeywords.length()-1);
			mainKeywords = mainKeywords.replaceAll("#", ",");
		}
		return mainKeywords;
	}

	public void setMainKeywords(String mainKeywords) {
		this.mainKeywords = mainKeywords;
	}

	public String getKeywordsCms() {
		return keywordsCms;
	}

	public void setKeywordsCms(String keywordsCms) {
		this.keywordsCms = keywordsCms;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		// Builds a multi-line debug dump. Reading through getters has side effects: mainKeywords
		// may be rewritten, the sizes cache may be built, and empty related and samekeys lists are
		// created.
		StringBuffer sb = new StringBuffer("\n");
		sb.append("entryId:"+getEntryId()+" ");
		sb.append("brand:"+getBrand()+" ");
		sb.append("sex:"+getSex()+" ");
		sb.append("type:"+getType()+" ");
		sb.append("priority:"+getPriority()+" ");
		sb.append("category:"+getCategory()+" ");	
		sb.append("tenPartNumber:"+getTenPartNumber()+" ");
		sb.append("partNumber:"+getPartNumber()+" \n");
		sb.append("listPrice:"+getListPrice()+" ");
		sb.append("price:"+getPrice()+" ");		
		sb.append("sale:"+getSale()+" ");
		sb.append("date:"+getDate()+" ");		
		sb.append("inventory:"+getInventory()+" ");		
		sb.append("picNum:"+getPicNum()+" ");
		sb.append("colorName:"+getColorName()+" ");		
		sb.append("funs:"+getFuns()+" ");
		sb.append("saleCate:"+getSaleCate()+" \n");
		sb.append("buyable:"+getBuyable()+" ");
		sb.append("promotion:"+getPromotion()+" ");
		sb.append("firstDate:"+getFirstDate()+" ");
		sb.append("firstMonth:"+getFirstMonth()+" ");
		sb.append("inventoryTag:"+getInventoryTag()+" ");
		sb.append("pointPrice:"+getPointPrice()+" ");
		sb.append("discount:"+getDiscount()+" ");
		sb.append("supplied:"+getSupplied()+" ");
		sb.append("label:"+getLabel()+"\n");
		sb.append("name:"+getName()+" \n");
		sb.append("mainKeywords:"+getMainKeywords()+" \n");
		sb.append("keywords:"+getKeywords()+" \n");
		// Description sections are printed only when the raw field is set; the printed text is the
		// unescaped form from the getter.
		if (shortdescription!=null)
			sb.append("shortdescription: "+getShortdescription()+"\n");
		if (longdescription!=null)
			sb.append("longdescription:\n"+getLongdescription()+"\n");
		if (auxdescription1!=null)
			sb.append("auxdescription1:\n"+getAuxdescription1()+"\n");
		if (auxdescription2!=null)
			sb.append("auxdescription2:\n"+getAuxdescription2()+"\n");
		sb.append("keywordsCms:"+getKeywordsCms()+"\n");
		// Each size is printed as size=entryId(inventory). With the earlier example, the line
		// reads "size:[S=101(3) M=102(0) ]".
		if (getSizeStr()!=null){
			sb.append("size:[");
			for (Product p : getSizes()){
				sb.append(p.getSizeStr()+"="+p.getEntryId()+"("+p.getInventory()+") ");
			}
			sb.append("]\n");
		}		
		if (sizeWithInventory!=null)
			sb.append("sizeWithInventory:"+getSizeWithInventory()+"\n");
		if (getRelated()!=null){
			sb.append("related:[");
			for (Product p : getRelated()){
				sb.append(p.getEntryId()+":"+p.getPartNumber()+":"+p.getColorName());
				sb.append(" ");
			}
			sb.append("]\n");
		}
		if (getCategorys()!=null){
			sb.append("categorys:[");
			for (String c : getCategorys()){
				sb.append(c);
				sb.append(" ");
			}
			sb.append("]\n");
		}
		if (getSamekeys()!=null){
			sb.append("samekeys:[");
			for (Product p : getSamekeys()){
				sb.append(p.getEntryId()+":"+p.getPartNumber());
				sb.append(" ");
			}
			sb.append("]\n");
		}
		sb.append("bundles:[");
		for (Bundle b : getBundles()){
			sb.append(b);
		}
		sb.append("]\n");
		return sb.toString();
	}
	/**
	 * Unescapes only &lt;, &gt;, &quot; and the double-escaped "&amp;nbsp;", which becomes
	 * "&nbsp;". Other entities, including a bare "&amp;", are left as they are. The result is
	 * never null unless the input is null.
	 */
	private String formatHtmlString(String src) {
		// For example, "&lt;b&gt;&amp;nbsp;&quot;x&quot;" becomes "<b>&nbsp;\"x\"".
		if (src!=null)
			return src.replaceAll("&lt;","<").replaceAll("&gt;", ">").replaceAll("&amp;nbsp;", "&nbsp;").replaceAll("&quot;", "\"");
		return src;
	}
	
	@Override
	public boolean equals(Object obj) {
		// Only entryId is compared, so two Products with different prices or names but the same
		// entryId are equal. A non-Product argument falls back to identity comparison.
		if ( obj instanceof Product) {
			Product product = (Product)obj;
			// A null entryId on this object throws NullPointerException here. A null entryId on
			// the other object just gives false.
			return this.entryId.equals(product.entryId);
		}
		return super.equals(obj);
	}
	
	@Override
	public int hashCode() {
		// Matches equals by hashing entryId alone; a Product without an entryId throws
		// NullPointerException when hashed.
		return entryId.hashCode();
	}
	
	/**
	 * Prints formatHtmlString applied to a sample image tag; the sample contains none of the
	 * handled entities, so it prints unchanged.
	 */
	public static void main(String[] args) {
		Product p = new Product();
		
		String aa = "<img width=\"\"268\"\" height=\"\"58\"\" src=\"\"http://img.shop.example/imgextra/i2/sample.jpg\"\">";		
		System.out.println(p.formatHtmlString(aa));
	}
	
	
	
}
