/*
 * Serializable holder for one customer review, made of the catalog entry id it belongs to, the
 * review text and its creation time. Plain getters and setters read and write these values with no
 * checks or defaults, so any of them can be null.
 */
package com.calnotro.ec.catalog.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * A customer's review of a product.
 */
public class CatentEvalVO implements Serializable {
	private static final long serialVersionUID = 1L;

	private String catentryId;
	private String content;
	private Date createtime;

	public String getCatentryId() {
		return catentryId;
	}

	public void setCatentryId(String catentryId) {
		this.catentryId = catentryId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getCreatetime() {
		return createtime;
	}

	public void setCreatetime(Date createtime) {
		this.createtime = createtime;
	}
}
