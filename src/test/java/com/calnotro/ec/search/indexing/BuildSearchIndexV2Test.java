/*
 * Builds the V2 search index for two catalogs and two stores in one run, then reads the stored
 * documents back by catentryId and checks the fields the builder derives from product rows,
 * bundles, descriptions and keyword defines. The builder takes its catalog and store lists as
 * comma-separated strings set on its fields before build is called. It writes under
 * INDEXING_PATH/0/0, which the test clears first so no earlier run's documents are counted.
 */
package com.calnotro.ec.search.indexing;

import static com.calnotro.ec.search.indexing.IndexBuildersTest.delete;
import static com.calnotro.ec.search.indexing.IndexBuildersTest.documents;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calnotro.ec.common.config.Constants;

import java.io.File;
import java.util.Map;

import org.apache.lucene.document.Document;
import org.junit.Test;

/**
 * BuildSearchIndexV2 over both sample catalogs; in a JVM of its own, as its setup runs once per
 * process.
 */
public class BuildSearchIndexV2Test {

	@Test
	public void buildSearchIndexV2IndexesEveryCatalogWithDescriptionsAndKeywords() throws Exception {
		File store = new File(Constants.INDEXING_PATH, "0");
		delete(store);
		BuildSearchIndexV2 builder = new BuildSearchIndexV2();
		// Both fields are comma lists. With two catalogs, the products of both land in one index,
		// and a product found in both catalogs carries "10001,10002" in its catalog field.
		builder.catalogId = "10001,10002";
		builder.storeId = "10101,10102";
		builder.build();

		Map<String, Document> docs = documents(new File(store, "0"));
		assertEquals(4, docs.size());
		Document red = docs.get("1001");
		// Bundles are joined with '*'. Each one holds its id and name before '#', then its members
		// as catentryId^sku^name separated by commas, so 1001 shows up in both 801 and 802.
		assertEquals("801^套装A#1001^120301001^红色连衣裙,1002^120301002^蓝色连衣裙*802^套装B#1001^120301001^红色连衣裙", red.get("bundles"));
		assertEquals("#性别/女#品牌/ochirly#颜色/红色#类别/服装#大分类/连衣裙#", red.get("keywords"));
		assertEquals("ochirly", red.get("brand"));
		assertEquals("女", red.get("sex"));
		assertEquals("红色", red.get("colorName"));
		assertEquals("1", red.get("type"));
		assertEquals("#服装#连衣裙#", red.get("mainKeywords"));
		assertEquals("20120501", red.get("firstDate"));
		// firstMonth is the first six characters of firstDate.
		assertEquals("201205", red.get("firstMonth"));
		assertEquals("买一送一", red.get("promotion"));
		assertEquals("新品", red.get("label"));
		assertEquals("1", red.get("supplied"));
		assertEquals("<dl>\r\n<dt>面料：</dt>\r\n<dd>棉100%</dd>\r\n</dl>\r\n", red.get("auxdescription1"));
		assertTrue(red.get("auxdescription2").startsWith("<img src=\"/img/wash/hand.png\" title=\"手洗\" alt=\"手洗\"/><br/>不可漂白"));
		assertFalse(red.get("longdescription").contains("上市日期"));
		assertEquals("1002=120301002=蓝色", red.get("related"));
		assertEquals("10001,10002", red.get("catalog"));

		Document blue = docs.get("1002");
		assertEquals("售罄", blue.get("label"));
		// The label alone turns supplied to 0 here.
		assertEquals("sold out by label", "0", blue.get("supplied"));
		assertEquals("8折", blue.get("discount"));

		Document shoes = docs.get("1003");
		assertEquals("804^套装C#1003^120302001^高跟鞋", shoes.get("bundles"));
		assertEquals("2", shoes.get("type"));

		Document shirt = docs.get("1004");
		// Stock for 1004 comes from the second store in the list, zero-padded to six digits.
		assertEquals("the second store's stock", "000006", shirt.get("inventory"));
		assertEquals("#5#", shirt.get("size"));
		// The main keywords hold only the category word, while the keywords field keeps both the
		// category and the large-category define.
		assertEquals("an explicit define of an unknown word is kept in the keywords only", "#服装#", shirt.get("mainKeywords"));
		assertEquals("#类别/服装#大分类/衬衫#", shirt.get("keywords"));
		assertEquals("#31#3#", shirt.get("category"));
	}
}
