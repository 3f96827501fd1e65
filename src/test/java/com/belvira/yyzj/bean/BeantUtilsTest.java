/*
 * Feeds single-quoted JSON built inline to BeantUtils' three parsers: genData for a list page,
 * genDetailData for one item and genAdBeans for ad settings. It checks the beans each one returns,
 * and checks null for a reply whose code is not "0" and, for the list and the ads, for text that
 * is not JSON.
 */
package com.belvira.yyzj.bean;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Parsing the CMS lists, details and ad settings. */
@RunWith(RobolectricTestRunner.class)
public class BeantUtilsTest {
	/**
	 * In String.format the plain %s take the id, the datatype and the attachfile entries in turn,
	 * while %1$s repeats the id, so id 2 gives title t2 and seo_description d2.
	 */
	private static final String ITEM = "{'id':'%s','catid':'1','datatype':'%s','title':'t%1$s',"
			+ "'seo_description':'d%1$s','thumb':'th','inputtime':'5','attachfile':[%s]}";

	@Test
	public void listSkipsOnlyMalformedItemsAndTakesDescByCategory() {
		// Item 1 has an empty attachfile array, and only items 2 and 3 come back, so genData drops
		// item 1 alone; the download item 3 keeps its url as the click url.
		String json = "{'code':'0','data':{'total':'3','page':'1','offset':'0','nextoffset':'10',"
				+ "'nextpage':'2','count':'3','items':[" + String.format(ITEM, "1", "video", "")
				+ "," + String.format(ITEM, "2", "video", "{'url':'v2'}")
				+ "," + String.format(ITEM, "3", "download", "{'url':'c3'}") + "]}}";
		Map map = BeantUtils.genData(json, "app");
		assertEquals("10", map.get("nextoffset"));
		List<NewsBean> items = (List<NewsBean>) map.get("items");
		assertEquals(2, items.size());
		assertEquals("v2", items.get(0).getVideourl());
		assertEquals("0", items.get(0).getDownloadstate());
		// Under category app the description is the title, t2; under 视频 it is seo_description, d2.
		assertEquals("t2", items.get(0).getDesc());
		assertEquals("c3", items.get(1).getClickurl());
		assertEquals("d2", ((List<NewsBean>) BeantUtils.genData(json, "视频").get("items")).get(0).getDesc());

		assertNull(BeantUtils.genData("{'code':'1'}", "视频"));
		assertNull(BeantUtils.genData("<html>", "视频"));
	}

	@Test
	public void detailReadsVideoAttachfileObjectOnlyForVideos() {
		String data = "'id':'7','catid':'1','title':'t','content':'c','seo_description':'d',"
				+ "'hate':'2','like':'3','inputtime':'5','thumb':'th'";
		// Here attachfile is an object rather than the list's array, and like '3' is read as the
		// int 3.
		NewsBean video = BeantUtils.genDetailData("{'code':'0','data':{" + data
				+ ",'attachfile':{'url':'v7'}}}", "视频");
		assertEquals("v7", video.getVideourl());
		assertEquals(3, video.getLike());
		assertEquals("7", video.getId());
		NewsBean article = BeantUtils.genDetailData("{'code':'0','data':{" + data + "}}", "文章");
		assertEquals("c", article.getContent());
		assertEquals("th", article.getThumb());
		assertNull(BeantUtils.genDetailData("{'code':'1'}", "文章"));
	}

	@Test
	public void adsKeepActiveSplitKeysAndAMissingBlockSkipsTheRestOfItsUnion() {
		// Maple keeps only screen: banner has status 0, and info's key has no ",,,," separator.
		// Harbor has no banner block, so its info is never read, though it is valid.
		String json = "{'maple':{'screen':{'status':1,'key':'a,,,,b','weight':60},"
				+ "'banner':{'status':0,'key':'a,,,,c','weight':5},"
				+ "'info':{'status':1,'key':'a-d','weight':5}},"
				+ "'harbor':{'screen':{'status':1,'key':'h,,,,s','weight':40},"
				+ "'info':{'status':1,'key':'h,,,,i','weight':70}}}";
		List<AdBean> ads = BeantUtils.genAdBeans(json);
		assertEquals(2, ads.size());
		assertEquals("maple screen a,,,,b 60", ads.get(0).getUnion() + " " + ads.get(0).getPosition()
				+ " " + ads.get(0).getKey() + " " + ads.get(0).getWeight());
		assertEquals("harbor screen", ads.get(1).getUnion() + " " + ads.get(1).getPosition());
		assertNull(BeantUtils.genAdBeans("not json"));
	}
}
