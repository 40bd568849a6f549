package com.calnotro.ec.common.web.action;

import net.sourceforge.stripes.action.UrlBinding;

/**
 * catalog.shtml: the LIST page of the whole catalog.
 */
@UrlBinding("/Catalog.action")
public class CatalogActionBean extends SearchActionBean {
}
