-- Sample data of the catalog database stand-in: two catalogs (10001 for store 10101, 10002 for
-- store 10102), a category tree, and a handful of products with items, sizes, stock, prices,
-- offers, ratings, related products and wish counts. MERGE keeps it the same when run again.
MERGE INTO CATTOGRP KEY (CATGROUP_ID) VALUES (1, 10001), (2, 10001), (3, 10002);
MERGE INTO CATGRPREL KEY (CATGROUP_ID_CHILD) VALUES (1, 12, 10001), (1, 13, 10001), (3, 31, 10002);
MERGE INTO CATGROUP KEY (CATGROUP_ID) VALUES (1, 0), (2, 0), (3, 0), (12, 0), (13, 0), (31, 0);
MERGE INTO CATGRPDESC KEY (CATGROUP_ID) VALUES (1, -7, 'women', 1), (2, -7, 'men', 1), (3, -7, 'shop two', 1),
	(12, -7, 'dress', 1), (13, -7, 'shoes', 1), (31, -7, 'shirts', 1);
MERGE INTO CATGPENREL KEY (CATGROUP_ID, CATENTRY_ID) VALUES (12, 1001, 3), (12, 1002, 1), (13, 1002, 8), (13, 1003, 2),
	(31, 1004, 1), (12, 1005, 1);
MERGE INTO CATENTRY KEY (CATENTRY_ID) VALUES
	(1001, '120301001', 'ProductBean', 1, 0, '5', '满300减50'),
	(1002, '120301002', 'ProductBean', 1, 0, '3', NULL),
	(1003, '120302001', 'ProductBean', 1, 0, NULL, NULL),
	(1004, '220301001', 'ProductBean', 1, 0, '2', NULL),
	(1005, '120303001', 'ProductBean', 1, 0, '1', NULL),
	(5011, '120301001-S', 'ItemBean', 1, 0, NULL, NULL), (5012, '120301001-M', 'ItemBean', 1, 0, NULL, NULL),
	(5013, '120301001-L', 'ItemBean', 1, 0, NULL, NULL), (5021, '120301002-M', 'ItemBean', 1, 0, NULL, NULL),
	(5031, '120302001-36', 'ItemBean', 1, 0, NULL, NULL), (5032, '120302001-37', 'ItemBean', 1, 0, NULL, NULL),
	(5041, '220301001-XL', 'ItemBean', 1, 0, NULL, NULL);
MERGE INTO CATENTDESC KEY (CATENTRY_ID) VALUES
	(1001, -7, '红色连衣裙 ', 'red dress', 'a red dress', NULL, NULL, 1),
	(1002, -7, '蓝色连衣裙', 'blue dress', 'a blue dress', NULL, NULL, 1),
	(1003, -7, '高跟鞋', 'high heels', NULL, NULL, NULL, 1),
	(1004, -7, 'shirt', 'white shirt', NULL, NULL, NULL, 1),
	(1005, -7, 'scarf', 'no sizes', NULL, NULL, NULL, 1),
	(5011, -7, 'S', NULL, NULL, NULL, NULL, 1), (5012, -7, 'M', NULL, NULL, NULL, NULL, 1), (5013, -7, 'L', NULL, NULL, NULL, NULL, 1),
	(5021, -7, 'M', NULL, NULL, NULL, NULL, 1), (5031, -7, '36', NULL, NULL, NULL, NULL, 1), (5032, -7, '37', NULL, NULL, NULL, NULL, 1),
	(5041, -7, 'XL', NULL, NULL, NULL, NULL, 1);
MERGE INTO XCATENTRY KEY (CATENTRY_ID) VALUES
	(1001, '2012-3-7', 30, '红色', 'new, hot，sale', '101', '2012-03-01', 'ochirly'),
	(1002, '2012/4/15', 10, '蓝色', NULL, '102', '2012-04-20', 'fiveplus'),
	(1003, '2012-05-02', 0, '黑色', NULL, '101', '2012-5-2', 'ochirly'),
	(1004, '2012-06-01', 5, 'white', NULL, '201', '2012-06-01', 'trendiano'),
	(1005, '2012-06-01', 0, NULL, NULL, '101', NULL, NULL);
MERGE INTO LISTPRICE KEY (CATENTRY_ID) VALUES (1001, 'CNY', 399), (1002, 'CNY', 259), (1003, 'CNY', 599), (1004, 'CNY', 199), (1005, 'CNY', 99);
MERGE INTO OFFER KEY (OFFER_ID) VALUES (1, 1001, 1), (2, 1002, 1), (3, 1003, 1), (4, 1004, 1), (5, 1005, 1), (6, 1001, 1);
MERGE INTO OFFERPRICE KEY (OFFER_ID, CURRENCY) VALUES (1, 'CNY', 299), (6, 'CNY', 279), (6, 'PNT', 2990), (2, 'CNY', 199), (3, 'CNY', 499),
	(4, 'CNY', 159), (5, 'CNY', 99);
MERGE INTO WC_CATENT_RT_SUM KEY (CATENTRY_ID) VALUES (1001, 9, 2), (1002, 10, 3);
MERGE INTO CATENTREL KEY (CATENTRY_ID_CHILD) VALUES (1001, 5011, 'PRODUCT_ITEM'), (1001, 5012, 'PRODUCT_ITEM'), (1001, 5013, 'PRODUCT_ITEM'),
	(1002, 5021, 'PRODUCT_ITEM'), (1003, 5031, 'PRODUCT_ITEM'), (1003, 5032, 'PRODUCT_ITEM'), (1004, 5041, 'PRODUCT_ITEM');
MERGE INTO INVENTORY KEY (CATENTRY_ID, STORE_ID) VALUES (5011, 10101, 5), (5012, 10101, 0), (5013, 10101, 3), (5021, 10101, 4),
	(5031, 10101, 2), (5032, 10101, 0), (5041, 10102, 6);
MERGE INTO ATTRIBUTE KEY (ATTRIBUTE_ID) VALUES (9001, 1001, -7, '1', '尺码'), (9002, 1002, -7, '1', '尺码'), (9003, 1003, -7, '1', '尺码'),
	(9004, 1004, -7, '1', '尺码'), (9005, 1001, -7, '2', 'colour');
MERGE INTO ATTRVALUE KEY (ATTRVALUE_ID) VALUES (9101, 9001, 5011, 'S', NULL), (9102, 9001, 5012, 'M', ''), (9103, 9001, 5013, 'L', NULL),
	(9201, 9002, 5021, 'M', NULL), (9301, 9003, 5031, '36', NULL), (9302, 9003, 5032, '37', NULL), (9401, 9004, 5041, 'XL', NULL),
	(9501, 9005, 5011, 'red', NULL);
MERGE INTO MASSOCCECE KEY (CATENTRY_ID_FROM, CATENTRY_ID_TO) VALUES (1001, 1002, 'REPLACEMENT'), (1002, 1001, 'REPLACEMENT'), (1001, 1005, 'ACCESSORY');
MERGE INTO IITEM KEY (IITEM_ID) VALUES (1, 5011, 10101), (2, 5013, 10101), (3, 5021, 10101), (4, 5041, 10102);
