package com.calnotro.publish.plant.info.sect.entity;

/**
 * A sect: a page of the shop's category tree (a row of ISSU_SECT), reached by its path name under
 * its parent, and the products it lists (an ec category, or search keywords / its type name, and
 * the sect-product type that orders them).
 */
public class Sect {
	/**
	 * Integers so a value can be absent; getSects sets ecId and typeId to null for a NULL column,
	 * but id and parentId to 0.
	 */
	private Integer id;
	private Integer parentId;
	private String pathName;
	/**
	 * Null when the sect lists its products by search keywords or type name instead of an ec
	 * category.
	 */
	private Integer ecId;
	private String searchKeywords;
	private String typeName;
	private Integer typeId;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getParentId() {
		return parentId;
	}

	public void setParentId(Integer parentId) {
		this.parentId = parentId;
	}

	public String getPathName() {
		return pathName;
	}

	public void setPathName(String pathName) {
		this.pathName = pathName;
	}

	public Integer getEcId() {
		return ecId;
	}

	public void setEcId(Integer ecId) {
		this.ecId = ecId;
	}

	public String getSearchKeywords() {
		return searchKeywords;
	}

	public void setSearchKeywords(String searchKeywords) {
		this.searchKeywords = searchKeywords;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public Integer getTypeId() {
		return typeId;
	}

	public void setTypeId(Integer typeId) {
		this.typeId = typeId;
	}
}
