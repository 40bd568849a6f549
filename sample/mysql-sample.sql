-- Sample data of the MySQL database, matching the catalog sample (stubs/catalogdb/sample.sql).
DELETE FROM ISSU_BUNDLE;
INSERT INTO ISSU_BUNDLE VALUES (801, '红蓝 搭配', '套装A', 5, 3, '1001;1002;9999', 10101), (802, '单品', '套装B', 9, 1, '1001', 10101),
	(803, 'shirt set', NULL, 1, 2, '1004', 10102), (804, 'heels', '套装C', 2, 1, '1003', 10101);
DELETE FROM PRODUCT_KEYWORD_DEFINE_SORT;
INSERT INTO PRODUCT_KEYWORD_DEFINE_SORT VALUES ('性别', 1), ('品牌', 2), ('颜色', 3), ('类别', 4), ('大分类', 5);
DELETE FROM PRODUCT_KEYWORD_DEFINE;
INSERT INTO PRODUCT_KEYWORD_DEFINE VALUES ('女', '性别'), ('ochirly', '品牌'), ('fiveplus', '品牌'), ('红色', '颜色'), ('蓝色', '颜色'),
	('服装', '类别'), ('鞋包', '类别'), ('连衣裙', '大分类'), ('高跟鞋', '大分类');
DELETE FROM PRODUCT_KEYWORD;
INSERT INTO PRODUCT_KEYWORD VALUES ('120301001', '红色/颜色#ochirly#女#服装#连衣裙'), ('120301002', '蓝色\r\nfiveplus\r\n服装\r\n连衣裙'),
	('120302001', '鞋包#高跟鞋#ochirly'), ('220301001', '服装#衬衫/大分类');
DELETE FROM PRODUCT_DESC_TYPE;
INSERT INTO PRODUCT_DESC_TYPE VALUES ('FABRIC', '面料', 0, 1), ('WASH', '洗涤方式', 1, 2), ('PROMOTION', '促销', 0, 3), ('DISCOUNT', '折扣', 0, 4),
	('LABEL', '标签', 0, 5), ('RELEASE_DATE', '上市日期', 0, 6);
DELETE FROM PRODUCT_DESCRIPTION;
INSERT INTO PRODUCT_DESCRIPTION VALUES ('120301001', 'FABRIC', '棉100%'), ('120301001', 'WASH', '手洗,不可漂白'),
	('120301001', 'PROMOTION', '买一送一'), ('120301001', 'LABEL', '新品'), ('120301001', 'RELEASE_DATE', '2012-05-01'),
	('120301002', 'FABRIC', '丝'), ('120301002', 'LABEL', '售罄'), ('120301002', 'DISCOUNT', '8折');
DELETE FROM PRODUCT_DESC_IMG;
INSERT INTO PRODUCT_DESC_IMG VALUES ('手洗', '/img/wash/hand.png', 10101, NULL, '洗涤方式', 1);
DELETE FROM ISSU_SECT_PRODUCT;
INSERT INTO ISSU_SECT_PRODUCT VALUES ('120301001', 1, 10, 1), ('120301002', 1, 30, 1), ('120302001', 2, 5, 1), ('220301001', 1, 20, 0);
DELETE FROM PRODUCT_TAG_CONDITION;
INSERT INTO PRODUCT_TAG_CONDITION VALUES ('连衣裙', '即将发售=days<0;售罄=quantity<=0;断码=sizeCount<=2;新品=days<=30', 1),
	('默认', '售罄=quantity<=0;断码=sizeCount<=1&days>30;热卖=days>30', 1), ('配饰', NULL, 0);
DELETE FROM ISSU_SECT;
INSERT INTO ISSU_SECT VALUES (1, 0, NULL, NULL, NULL, 'shop', NULL), (10, 1, 'women', 1, NULL, '女装', 1), (11, 10, 'dress', 12, NULL, '连衣裙', 1),
	(12, 10, 'shoes', NULL, NULL, '高跟鞋', 2), (13, 1, 'red', NULL, '服装', '红色', 1);
