<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>${path}</title></head>
<body>
<h1>${path}</h1>
<#if condition??>
<p class="condition">价格 ${condition.minPrice} - ${condition.maxPrice}
 尺码<#list condition.sizes as size> <a href="list-1-${pageTurn.pageSize}-0-0-${size}-0-0-0-0-0-0-0.shtml">${Display.getSizeDisplayName(size)}</a></#list>
 颜色<#list condition.colorNames as color> ${color!}</#list></p>
</#if>
<ul class="products">
<#list products as p>
 <li><a href="/product/${p.entryId}.shtml">${p.name}</a> <span class="price">¥${p.price}</span> <span class="list-price">¥${p.listPrice}</span> ${p.inventoryTag!}
  <span class="sizes"><#list p.sizes as s>${Display.getSizeDisplayName(s.sizeStr)} </#list></span></li>
</#list>
</ul>
<p class="paging">第 ${pageTurn.pageNo}/${pageTurn.pageCount} 页, 共 ${pageTurn.totalCount} 件
<#if (pageTurn.pageNo > 1)><a href="list-${pageTurn.pageNo - 1}-${pageTurn.pageSize}-0-0-0-0-0-0-0-0-0-0.shtml">上一页</a></#if>
<#if (pageTurn.pageNo < pageTurn.pageCount)><a href="list-${pageTurn.pageNo + 1}-${pageTurn.pageSize}-0-0-0-0-0-0-0-0-0-0.shtml">下一页</a></#if></p>
</body></html>
