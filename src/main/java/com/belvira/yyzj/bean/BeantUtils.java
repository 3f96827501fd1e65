/*
 * Turns JSON replies into beans. genData builds a paging map with a list of NewsBean.
 * genDetailData fills one NewsBean from a detail reply. genAdBeans collects AdBean entries for
 * each union named in Constant.AD_UNIONS. The list and detail parsers accept only a top-level code
 * of "0", and return null for any other code or when parsing throws. The ad parser returns null
 * only when the text cannot be parsed as a JSON object.
 */
package com.belvira.yyzj.bean;

import com.selnelia.cms.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeantUtils {

	/**
	 * 解析json获得List<NewsBean>
	 * 
	 * @param json
	 * @param catName
	 * @return 返回map,包含分页信息("total","page","offset","nextoffset","nextpage","count")及"items"返回NewsBean数据；解析失败返回null
	 */
	public static Map genData(String json, String catName) {
		JSONObject jo;
		Map map = null;
		try {
			jo = new JSONObject(json);
			String code = jo.getString("code");
			// Any code other than "0" returns null before the map is built, and a missing code
			// throws and also ends in null.
			if (!code.equals("0")) {
				return map;
			}
			map = new HashMap();
			JSONObject jo1 = jo.getJSONObject("data");
			// The six paging values stay as the strings the server sent, and a missing one throws
			// and makes the whole call return null.
			String total = jo1.getString("total");
			String page = jo1.getString("page");
			String offset = jo1.getString("offset");
			String nextoffset = jo1.getString("nextoffset");
			String nextpage = jo1.getString("nextpage");
			String count = jo1.getString("count");

			JSONArray items = jo1.getJSONArray("items");

			map.put("total", total);
			map.put("page", page);
			map.put("offset", offset);
			map.put("nextoffset", nextoffset);
			map.put("nextpage", nextpage);
			map.put("count", count);
			List<NewsBean> ls = new ArrayList<NewsBean>();

			for (int i = 0; i < items.length(); i++) {
				// Each item is parsed in its own try, so a broken item is logged and skipped while
				// the rest still reach the list; e.g. three items where the second lacks "thumb"
				// give a list of two.
				try {
					JSONObject object = items.getJSONObject(i);
					NewsBean bean = new NewsBean();
					bean.setTitle(object.getString("title"));
					bean.setDataType(object.getString("datatype"));
					// Only video, mirror and download items read the first attachfile entry: video
					// sets the video url and a download state of "0", and the other two set the
					// click url, while news and unknown types set no url.
					switch (bean.getDataType()) {
					case "news":
						break;
					case "video":
						JSONArray array = object.getJSONArray("attachfile");
						JSONObject object1 = (JSONObject)array.get(0);
						bean.setVideourl(object1.getString("url"));
						bean.setDownloadstate("0");
						break;
					case "mirror":
						JSONArray array1 = object.getJSONArray("attachfile");
						JSONObject object11 = (JSONObject)array1.get(0);
						bean.setClickurl(object11.getString("url"));
						break;
					case "download":
						JSONArray array3 = object.getJSONArray("attachfile");
						JSONObject object13 = (JSONObject)array3.get(0);
						bean.setClickurl(object13.getString("url"));
						break;
					}
					// The description depends on the category passed in: "文章" and "视频" take
					// seo_description, "app" reuses the title, and any other name leaves it unset;
					// a null catName throws inside the per-item try, so every item is dropped.
					switch (catName) {
					case "文章":
						bean.setDesc(object.getString("seo_description"));
						break;
					case "视频":
						bean.setDesc(object.getString("seo_description"));
						break;
					case "app":
						bean.setDesc(object.getString("title"));
						break;
					}
					String thumb = object.getString("thumb");
					bean.setThumb(thumb);
					bean.setCatid(object.getString("catid"));
					bean.setInputtime(object.getString("inputtime"));
					bean.setId(object.getString("id"));
					ls.add(bean);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			// items is put in last, so any map this method returns holds it, possibly as an empty
			// list.
			map.put("items", ls);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return map;
	}

	public static NewsBean genDetailData(String json,String catname) {
		JSONObject jo;
		NewsBean bean = null;
		try {
			jo = new JSONObject(json);
			String code = jo.getString("code");
			if (!code.equals("0")) {
				return bean;
			} else {
				bean = new NewsBean();
				JSONObject jo2 = jo.getJSONObject("data");
				bean.setTitle(jo2.getString("title"));
				// Only the "视频" category reads a video url, here from attachfile as a single
				// object rather than the array genData reads; other category names add nothing.
				switch(catname){
				case"文章":
					break;
				case"视频":
					bean.setVideourl(jo2.getJSONObject("attachfile").getString("url"));
					break;
				}
				
				bean.setCatid(jo2.getString("catid"));
				bean.setContent(jo2.getString("content"));
				bean.setDesc(jo2.getString("seo_description"));
				// hate and like arrive as strings and go through Integer.valueOf, so a non-numeric
				// value throws and the method returns null.
				bean.setHate(Integer.valueOf(jo2.getString("hate")));
				bean.setInputtime(jo2.getString("inputtime"));
				bean.setLike(Integer.valueOf(jo2.getString("like")));
				bean.setId(jo2.getString("id"));
				bean.setThumb(jo2.getString("thumb"));
				return bean;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A missing field or a non-numeric like or hate gives null, as a non-"0" code or
		// unparseable JSON does, and no partly filled bean.
		return null;
	}
	
	public static List<AdBean> genAdBeans(String json){
		// Starting with an empty list means a valid root with no accepted slots gives an empty
		// list rather than null.
		List<AdBean> beans = new ArrayList<AdBean>();
		JSONObject root = null;
		try {
			root = new JSONObject(json);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Only text that fails to parse gives null; the parse error has already been logged.
		if(root == null){
			return null;
		}
		
		// Each union is read in its own try, so a missing slot or field stops that union from that
		// point on, slots already added from it are kept, and later unions are still read.
		for(String k:Constant.AD_UNIONS){
			try {
				JSONObject union = root.getJSONObject(k);
				JSONObject screen = union.getJSONObject("screen");
				Integer status = screen.getInt("status");
				String key = screen.getString("key");
				Integer weight = screen.getInt("weight");
				// A slot becomes an AdBean only when status is 1 and its key contains four commas
				// in a row; e.g. status 1 with key "a,,,,b" is kept, while status 0 or key "a,b"
				// is not.
				if(status!=null && status==1 && key!=null&& key.contains(",,,,")){
					AdBean bdBean = new AdBean();
					bdBean.setKey(key);
					bdBean.setPosition("screen");
					bdBean.setStatus(status);
					bdBean.setUnion(k);
					bdBean.setWeight(weight);
					beans.add(bdBean);
				}
				// The banner and info slots repeat the same check, reusing the status, key and
				// weight variables, and each accepted slot records its position name and union.
				JSONObject banner = union.getJSONObject("banner");
				status = banner.getInt("status");
				key = banner.getString("key");
				weight = banner.getInt("weight");
				if(status!=null && status==1 && key!=null && key.contains(",,,,")){
					AdBean bdBean = new AdBean();
					bdBean.setKey(key);
					bdBean.setPosition("banner");
					bdBean.setStatus(status);
					bdBean.setUnion(k);
					bdBean.setWeight(weight);
					beans.add(bdBean);
				}
				
				JSONObject info = union.getJSONObject("info");
				status = info.getInt("status");
				key = info.getString("key");
				weight = info.getInt("weight");
				if(status!=null && status==1 && key!=null&& key.contains(",,,,")){
					AdBean bdBean = new AdBean();
					bdBean.setKey(key);
					bdBean.setPosition("info");
					bdBean.setStatus(status);
					bdBean.setUnion(k);
					bdBean.setWeight(weight);
					beans.add(bdBean);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return beans;
	}
}
