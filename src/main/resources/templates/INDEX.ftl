<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>首页</title></head>
<body>
<h1>热卖</h1>
<ul class="products">
<#list products as p>
 <li><a href="/product/${p.entryId}.shtml">${p.name}</a> <span class="price">¥${p.price}</span> 已售 ${p.sale}</li>
</#list>
</ul>
<p><a href="/catalog.shtml">全部商品</a></p>
</body></html>
