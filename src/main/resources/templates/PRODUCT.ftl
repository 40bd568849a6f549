<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>${product.name}</title></head>
<body>
<h1>${product.name}</h1>
<p class="sku">货号 <a href="/p/${product.partNumber}.shtml">${product.partNumber}</a> ${Display.getBrandDisplayName(product.brand!"")}</p>
<p class="price">¥${product.price} <del>¥${product.listPrice}</del> ${product.inventoryTag!}</p>
<p class="sizes"><#list product.sizes as s><span>${Display.getSizeDisplayName(s.sizeStr)}(${s.inventory})</span> </#list></p>
<div class="aux">${product.auxdescription1!}</div>
<div class="description">${product.longdescription!}</div>
<#if product.related?has_content><p class="related"><#list product.related as r><a href="/product/<#if typeId?has_content>${typeId}-</#if>${r.entryId}.shtml">${r.partNumber!r.entryId}</a> </#list></p></#if>
</body></html>
