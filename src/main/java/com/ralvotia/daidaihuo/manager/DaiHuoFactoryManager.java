/*
 * Fetches categories, users, goods, videos and promotions from a remote JSON service and turns the
 * responses into model objects. Each public fetch method appends query parameters to a fixed
 * endpoint URL, calls HttpHelper.sendGet once, and passes the returned text to a private parser.
 * Every parser expects an envelope with an integer status, where 0 means success, and a data
 * member that holds an object or an array. Element parsers are shared: parserVideo serves both
 * video lists and user profiles, and parserGood serves both single goods and goods lists. Parsers
 * catch every exception raised while parsing, so a failure shows up as a null result, a null list
 * element or an empty list rather than a thrown error.
 */
package com.ralvotia.daidaihuo.manager;

import android.os.Environment;

import com.dordenor.douka.http.HttpHelper;
import com.ralvotia.daidaihuo.model.Category;
import com.ralvotia.daidaihuo.model.Good;
import com.ralvotia.daidaihuo.model.Person;
import com.ralvotia.daidaihuo.model.PersonInfo;
import com.ralvotia.daidaihuo.model.Promotion;
import com.ralvotia.daidaihuo.model.Video;
import com.ralvotia.daidaihuo.model.VideoInfo;
import com.dordenor.doushang.utils.L;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All members are static. Beyond class loading there is no setup step, and class loading fixes
 * every URL and path string below.
 */
public class DaiHuoFactoryManager {

	public static final String ROOT_URL = "https://www.api-host.example";
	public static final String VERSION = "v14";
	public static final String IMAGE_ROOT_URL = ROOT_URL;

	/**
	 * Computed once, at class initialization, from the external storage root. ImageTempPath is
	 * built from it at that same moment, so reassigning RootPath later leaves ImageTempPath
	 * unchanged.
	 */
	public static String RootPath = Environment.getExternalStorageDirectory() + "/抖商水印";
	public static String ImageTempPath = RootPath + "/Image";

	/**
	 * Each endpoint joins ROOT_URL, /index.php/, VERSION and a route name, so changing VERSION
	 * moves every call below to another API version at once.
	 */
	public static String GET_PERSONS_CATEGORY = ROOT_URL+"/index.php/"+VERSION+"/daidaihuo_factory/user_category";
	public static String GET_GOODS_CATEGORY = ROOT_URL+"/index.php/"+VERSION+"/daidaihuo_factory/good_category";
	public static String GET_USER_CATEGORY_DETAIL = ROOT_URL+"/index.php/"+VERSION+"/daidaihuo_factory/user_category_detail";
	public static String GET_GOODS_CATEGORY_DETAIL = ROOT_URL+"/index.php/"+VERSION+"/daidaihuo_factory/goods_category_detail";
	public static String GET_USER_GOODS = ROOT_URL+ "/index.php/"+VERSION+"/daidaihuo_factory/get_user_goods";
	public static String GET_USER_VIDEOS = ROOT_URL+"/index.php/"+VERSION+"/daidaihuo_factory/get_user_videos";
	public static String GET_USER_INFO = ROOT_URL+"/index.php/"+VERSION+"/daidaihuo_factory/get_user_info";
	public static String GET_GOOD_INFO = ROOT_URL+"/index.php/"+VERSION+"/daidaihuo_factory/get_good_info";
	public static String GET_VIDEO_INFO = ROOT_URL+"/index.php/"+VERSION+"/daidaihuo_factory/get_video_info";
	public static String GET_GOODS_PROMOTIONS = ROOT_URL+"/index.php/"+VERSION+"/daidaihuo_factory/goods_promotions";
	public static String GET_VIDEO_SEARCH = ROOT_URL+"/index.php/"+VERSION+"/daidaihuo_factory/get_video_search";
	public static String SEARCH_USER_BY_ID = ROOT_URL+"/index.php/"+VERSION+"/daidaihuo_factory/search_user_by_uid";
	public static String SEARCH_USER_BY_NICK = ROOT_URL+"/index.php/"+VERSION+"/daidaihuo_factory/search_user_by_nick";
	public static String SEARCH_GOOD_BY_TITLE = ROOT_URL+"/index.php/"+VERSION+"/daidaihuo_factory/search_good_by_title";
	public static String GET_USER_LIST = ROOT_URL + "/index.php/"+VERSION+"/daidaihuo_factory/get_users_list";

	/**
	 * Follows parseCategory: null when status is nonzero or the body cannot be parsed, and an
	 * empty list when data is an empty array.
	 */
	public static List<Category> getPersonsCategory(){
		String result = HttpHelper.sendGet(GET_PERSONS_CATEGORY);
		L.l("=======person category:"+result);
		return (parseCategory(result));
	}

	/**
	 * Uses the same envelope and the same null rules as getPersonsCategory, against the goods
	 * category endpoint.
	 */
	public static List<Category> getGoodsCategory(){
		String result = HttpHelper.sendGet(GET_GOODS_CATEGORY);
		return (parseCategory(result));
	}

	/**
	 * Query values are appended exactly as given, so category and cid must already be URL-safe;
	 * for example, category "a" with cid "5" requests
	 * .../user_category_detail/?category=a&number=5.
	 */
	public static ArrayList<Person> getPersonsFromCategory(String category,String cid){
		String result = HttpHelper.sendGet(GET_USER_CATEGORY_DETAIL+"/?category="+category+"&number="+cid);
		L.l("==person==result:"+result);
		return parsePersonListCategory(result);
	}

	/**
	 * Follows parseGoodsListCategory: null on a nonzero status, an empty list on a malformed
	 * envelope, and null entries where a single good failed to parse.
	 */
	public static ArrayList<Good> getUserGoods(String uid){
		ArrayList<Good> goodList = new ArrayList<>();
		String result = HttpHelper.sendGet(GET_USER_GOODS+"/?uid="+uid);
		L.l("===result:"+result);
		return parseGoodsListCategory(result);
	}
	/**
	 * Never gets null from its parser: a nonzero status or an unparseable body yields an empty
	 * list.
	 */
	public static ArrayList<Video> getUserVideos(String uid){
		ArrayList<Video> videoList = new ArrayList<>();
		String result = HttpHelper.sendGet(GET_USER_VIDEOS+"/?uid="+uid);
		return (parseVideosListCategory(result));
	}
	/**
	 * Returns a full profile, including tags, embedded goods and videos, or null when any part of
	 * it fails to parse.
	 */
	public static PersonInfo getUserInfo(String uid){
		String result = HttpHelper.sendGet(GET_USER_INFO+"/?uid="+uid);
		L.l("==person ===result:"+result);
		return (parserPersonInfo(result));
	}

	/**
	 * The array argument is sent unchanged as the uid_array parameter. Filtering of unusable
	 * persons follows parsePersonListCategory.
	 */
	public static ArrayList<Person> getUsersList(String array){
		String result = HttpHelper.sendGet(GET_USER_LIST+"/?uid_array="+array);
		L.l("==person==List:"+result);
		return parsePersonListCategory(result);
	}

	/**
	 * The argument is sent as the gid parameter. The data object goes through parserGood, so it
	 * must carry an id key rather than _id.
	 */
	public static Good getGoodInfo(String vid){
		String result = HttpHelper.sendGet(GET_GOOD_INFO+"/?gid="+vid);
		L.l("=======good info:"+result);
		return (parserGoodInfo(result));
	}

	/**
	 * Expects data to be a single object keyed by _id; returns null on a nonzero status or on any
	 * missing field.
	 */
	public static VideoInfo getVideoInfo(String vid){
		String result = HttpHelper.sendGet(GET_VIDEO_INFO+"/?vid="+vid);
		L.l("====video result:"+result);
		return (parserVideoInfo(result));
	}

	/**
	 * count is sent as the number parameter. Each element goes through parserPromotion, which
	 * accepts alternative key names.
	 */
	public static ArrayList<Promotion> getGoodsPromotions(String tag,String count){
		ArrayList<Good> goodList = new ArrayList<>();
		String result = HttpHelper.sendGet(GET_GOODS_PROMOTIONS+"/?tag="+tag+"&number="+count);
		L.l("==goods=result:"+result);
		return parsePromotionsList(result);
	}

	/**
	 * Unlike getUserVideos, this returns null on failure instead of an empty list.
	 */
	public static ArrayList<VideoInfo> getSearchVideos(String title){
		ArrayList<VideoInfo> videoList = new ArrayList<>();
		String result = HttpHelper.sendGet(GET_VIDEO_SEARCH+"/?title="+title);
		return (parserVideoInfoList(result));
	}

	/**
	 * Returns the raw response text; no status check or parsing happens here.
	 */
	public static String searchPersons(String nick){
		return HttpHelper.sendGet(SEARCH_USER_BY_NICK+"/?nick="+nick);
	}
	/**
	 * Also returns the raw response text without parsing it.
	 */
	public static String searchGoods(String titile){
		ArrayList<Good> goodList = new ArrayList<>();
		return HttpHelper.sendGet(SEARCH_GOOD_BY_TITLE+"/?title="+titile);
	}
	/**
	 * A nonzero status returns null, and so does a missing field in any single element, because
	 * the catch sits outside the loop; one bad element therefore discards the whole list.
	 */
	private static ArrayList<VideoInfo> parserVideoInfoList(String result) {
		try{
			JSONObject jObj = new JSONObject(result);

			int status = jObj.getInt("status");
			if(status == 0) {
				ArrayList<VideoInfo> list = new ArrayList<>();
				JSONArray jArray = jObj.getJSONArray("data");
				for(int i=0;i<jArray.length();i++) {
					// Each element is read in its string form and parsed again, so every element
					// must be a JSON object.
					JSONObject obj = new JSONObject(jArray.getString(i));
					String vid = obj.getString("_id");
					String name = obj.getString("title");
					String imgUrl = obj.getString("imgUrl");
					String openDate = obj.getString("openDate");
					String appreciateNum = "" + obj.getString("appreciateNum");
					String commentNum = "" + obj.getString("commentNum");
					String author = obj.getString("author");
					String collectDate = obj.getString("collectDate");
					String dyUrl = obj.getString("dyUrl");
					String dyVid = obj.getString("dyVid");
					String forwardNum = ""+obj.getString("forwardNum");
					String music = obj.getString("music");

					VideoInfo person = new VideoInfo(vid,name,imgUrl);
					person.setOpenDate(openDate);
					person.setAppreciateNum(appreciateNum);
					person.setCommentNum(commentNum);
					person.setAuthor(author);
					person.setCollectDate(collectDate);
					person.setDyUrl(dyUrl);
					person.setDyVid(dyVid);
					person.setForwardNum(forwardNum);
					person.setMusic(music);
					list.add(person);
				}
				return list;
			}
		}catch (Exception e){
			L.l("========e:"+e.toString());
		}
		return null;
	}

	/**
	 * Same field set as parserVideoInfoList, but for a single object. Every key is required.
	 */
	private static VideoInfo parserVideoInfo(String result) {
		try{
			JSONObject jObj = new JSONObject(result);

			int status = jObj.getInt("status");
			if(status == 0) {
				// data is read as text and parsed again; a data value that is not an object
				// throws, and the method then returns null.
				String data = jObj.getString("data");

				JSONObject obj = new JSONObject(data);
				String vid = obj.getString("_id");
				String name = obj.getString("title");
				String imgUrl = obj.getString("imgUrl");
				String openDate = obj.getString("openDate");
				String appreciateNum = "" + obj.getString("appreciateNum");
				String commentNum = "" + obj.getString("commentNum");
				String author = obj.getString("author");
				String collectDate = obj.getString("collectDate");
				String dyUrl = obj.getString("dyUrl");
				String dyVid = obj.getString("dyVid");
				String forwardNum = obj.getString("forwardNum");
				String music = obj.getString("music");

				VideoInfo person = new VideoInfo(vid,name,imgUrl);
				person.setOpenDate(openDate);
				person.setAppreciateNum(appreciateNum);
				person.setCommentNum(commentNum);
				person.setAuthor(author);
				person.setCollectDate(collectDate);
				person.setDyUrl(dyUrl);
				person.setDyVid(dyVid);
				person.setForwardNum(forwardNum);
				person.setMusic(music);
				return person;
			}
		}catch (Exception e){
			L.l("========e:"+e.toString());
		}
		return null;
	}

	/**
	 * parserGood returns null on its own errors, so a zero status can still produce null here.
	 */
	private static Good parserGoodInfo(String result) {
		try{
			JSONObject jObj = new JSONObject(result);

			int status = jObj.getInt("status");
			if(status == 0) {
				String data = jObj.getString("data");
				Good good = parserGood(data);
				return good;
			}
		}catch (Exception e){
			L.l("========e:"+e.toString());
		}
		return null;
	}

	/**
	 * personInfo is created only after every field, tag, good and video has been read. Any
	 * exception in that stretch therefore leaves it null, and null is returned. A nonzero status
	 * returns null straight away.
	 */
	private static PersonInfo parserPersonInfo(String result) {

		PersonInfo personInfo = null;
		try{
			JSONObject jObj = new JSONObject(result);
			int status = jObj.getInt("status");
			if(status != 0){
				return null;
			}
			String data = jObj.getString("data");
			JSONObject obj = new JSONObject(data);
			String uid = obj.getString("uid");
			String name = obj.getString("nickName");
			String imgUrl = obj.getString("imgUrl");
			String fans = ""+obj.getString("fans");
			String note = obj.getString("note");
			String videosNum = ""+obj.getString("videosNum");
			String appreciateNum = ""+obj.getString("appreciateNum");
			String birthday = obj.getString("birthday");
			String sex = obj.getString("sex");
			String city = obj.getString("city");
			String dyId = obj.getString("dyId");
			String constellation = obj.getString("constellation");
			String tagList = obj.getString("tag");
			// tag holds a JSON array. Each element is cast to String, so a tag array such as
			// ["a",3] throws ClassCastException, which the catch absorbs, and the whole result
			// becomes null.
			JSONArray tagArray = new JSONArray(tagList);
			ArrayList<String> tags = new ArrayList<>();
			for(int i=0;i<tagArray.length();i++){
				tags.add((String)tagArray.get(i));
			}

			String goods = obj.getString("goods");
			JSONArray goodJsonArray = new JSONArray(goods);
			ArrayList<Good> goodsList = new ArrayList<>();
			for(int i=0;i<goodJsonArray.length();i++){
				// Embedded goods use simpleParserGood, which reads _id, shop and date. A good that
				// fails is added as null, not skipped.
				goodsList.add(simpleParserGood (goodJsonArray.get(i).toString()));
			}

			String videos = obj.getString("videos");
			JSONArray videosArray = new JSONArray(videos);
			ArrayList<Video> videosList = new ArrayList<>();
			for(int i=0;i<videosArray.length();i++){
				// Embedded videos use parserVideo; a failed video is added as a null entry in the
				// same way.
				videosList.add(parserVideo(videosArray.get(i).toString()));
			}

			personInfo= new PersonInfo(uid,name);
			personInfo.setImgUrl(imgUrl);
			personInfo.setFans(fans);
			personInfo.setNote(note);
			personInfo.setVideoNum(videosNum);
			personInfo.setAppreciateNum(appreciateNum);
			personInfo.setBirthday(birthday);
			personInfo.setSex(sex);
			personInfo.setCity(city);
			personInfo.setDyId(dyId);
			personInfo.setConstellation(constellation);
			personInfo.setTagsList(tags);
			personInfo.setVideoList(videosList);
			personInfo.setGoodsList(goodsList);
		}catch (Exception e){
			L.l("====e:"+e);
		}
		return personInfo;
	}

	/**
	 * An unparseable body or a nonzero status gives an empty list. parserVideo never throws, so
	 * every array element is added, with null for bad ones, and the list size matches the data
	 * array.
	 */
	private static ArrayList<Video> parseVideosListCategory(String result) {
		ArrayList<Video> list = new ArrayList<>();
		try{
			JSONObject jObj = new JSONObject(result);

			int status = jObj.getInt("status");
			if(status == 0) {
				JSONArray jArray = jObj.getJSONArray("data");
 				for(int i=0;i<jArray.length();i++) {
					String data = jArray.getString(i);
					Video video = parserVideo(data);
					list.add(video);
				}
			}
		}catch (Exception e){
			L.l("===video e:"+e);
		}
		return list;
	}

	/**
	 * Reads videoId, not the _id key used by parserVideoInfo. All six keys are required; if one is
	 * missing, video stays null.
	 */
	private static Video parserVideo(String data) {
		Video video = null;
		try{
			JSONObject obj = new JSONObject(data);
			String vid = obj.getString("videoId");
			String name = obj.getString("title");
			String imgUrl = obj.getString("imgUrl");
			String openDate = obj.getString("openDate");
			String appreciateNum = obj.getString("appreciateNum");
			String commentNum = obj.getString("commentNum");
			video = new Video(vid,name,imgUrl);
			video.setOpenDate(openDate);
			video.setAppreciateNum(appreciateNum);
			video.setCommentNum(commentNum);
		}catch (Exception e){
			L.l("====my e:"+e);
		}
		return video;
	}

	/**
	 * Returns null on a nonzero status and on any envelope error. parserPromotion catches its own
	 * errors, so a failed element becomes a null entry instead of ending the loop.
	 */
	public static ArrayList<Promotion> parsePromotionsList(String data) {
		ArrayList<Promotion> goodsList = null;
		try {
			JSONObject json = new JSONObject(data);
			int status = json.getInt("status");
			if(status!=0){
				return  null;
			}
			goodsList = new ArrayList<Promotion>();
			JSONArray jsonArray = json.getJSONArray("data");
			for(int i=0;i<jsonArray.length();i++){
				L.l("=====good==i:"+i);
				goodsList.add(parserPromotion(jsonArray.get(i).toString()));
			}

		}catch (Exception e){
			L.l("====e:"+e.toString());
			return null;
		}
		return goodsList;
	}

	/**
	 * Three fields accept alternative keys: _id is preferred over id, img over imgUrl, and sales
	 * over salesNum. For example, {"id":"7","img":"a.jpg","sales":"10",...} yields id 7, image
	 * a.jpg and sale count 10. If neither key of a pair exists, getString throws and null is
	 * returned.
	 */
	private static Promotion parserPromotion(String result) {
		Promotion good = null;
		try{
			JSONObject obj = new JSONObject(result);
			String _id ="";
			if(obj.has("_id")){
				_id = obj.getString("_id");
			}else {
				_id = obj.getString("id");
			}
			String imgUrl = "";
			if(!obj.has("img")){
				imgUrl = obj.getString("imgUrl");
			}else {
				imgUrl = obj.getString("img");
			}

			String originalPrice = obj.getString("originalPrice");
			String saleNum = "";
			if(obj.has("sales")){
				saleNum = obj.getString("sales");
			}else {
				saleNum = ""+obj.getString("salesNum");
			}
			String sellingPrice = ""+obj.getString("sellingPrice");
			String shopName = obj.getString("shopName");
			String shopDetailUrl = obj.getString("shopDetailUrl");
			String title = obj.getString("title");
			good = new Promotion(_id,imgUrl,originalPrice);

			good.setSaleNum(saleNum);
			good.setSellingPrice(sellingPrice);
			good.setShopDetailUrl(shopDetailUrl);
			good.setTitle(title);
			good.setShopName(shopName);
		}catch (Exception e){
			L.l("====e:"+e.toString());
		}
		return good;
	}


	/**
	 * The return values are uneven: a nonzero status returns null, while an envelope error such as
	 * bad JSON or a missing status or data key returns the empty list created up front. Callers
	 * must check for both.
	 */
	private static ArrayList<Good> parseGoodsListCategory(String result) {
		ArrayList<Good> goodsList = new ArrayList<>();
		try {
			JSONObject json = new JSONObject(result);
			int status = json.getInt("status");
			if(status!=0){
				return  null;
			}
			JSONArray jsonArray = json.getJSONArray("data");
			for(int i=0;i<jsonArray.length();i++){
				String data = jsonArray.getString(i);
				Good good = parserGood(data);
				goodsList.add(good);
			}

		}catch (Exception e){
			L.l("====e:"+e);
		}

		return goodsList;
	}
	/**
	 * Within this class it is used only for goods embedded in person info. It reads _id and date,
	 * stored as id and update, and requires every key, returning null if any is missing.
	 */
	private static Good simpleParserGood(String result) {
		Good good = null;
		try {
			JSONObject jsonObject = new JSONObject(result);
			String id = jsonObject.getString("_id");
			String imgUrl = jsonObject.getString("imgUrl");
			String originalPrice = jsonObject.getString("originalPrice");
			String salesNum = ""+jsonObject.getString("salesNum");
			String sellingPrice = ""+jsonObject.getString("sellingPrice");
			String shop = jsonObject.getString("shop");
			String title = jsonObject.getString("title");
			String update = jsonObject.getString("date");

			good = new Good(id,imgUrl,originalPrice);
			good.setSaleNum(salesNum);
			good.setSellingPrice(sellingPrice);
			good.setShop(shop);
			good.setTitle(title);
			good.setUpdate(update);

		}catch (Exception e){
			L.l("====e:"+e);
		}
		return good;
	}
	/**
	 * good is built before the optional fields are read, but the catch resets it to null, so a
	 * partly filled good is never returned.
	 */
	private static Good parserGood(String result) {
		Good good = null;
		try {
			JSONObject jsonObject = new JSONObject(result);
			String id = jsonObject.getString("id");
			String imgUrl = "";
			if(!jsonObject.has("img")){
				imgUrl = jsonObject.getString("imgUrl");
			}else {
				imgUrl = jsonObject.getString("img");
			}
			String originalPrice = jsonObject.getString("originalPrice");
			good = new Good(id,imgUrl,originalPrice);
			String personList = null;
			// personList is optional. An absent key and the literal text "null", in any case, both
			// leave the person list unset.
			if(jsonObject.has("personList") ){
				personList = jsonObject.getString("personList");
			}
			if(personList!=null && !"null".equalsIgnoreCase(personList) ){
				JSONArray personJsonArray = new JSONArray(personList);
				ArrayList<String> personListArray = new ArrayList<>();
				for(int i=0;i<personJsonArray.length();i++){
					// Each element is cast to String, so a non-string entry throws, and the whole
					// good becomes null rather than just this list.
					personListArray.add((String)personJsonArray.get(i));
				}
				good.setPersonList(personListArray);
				good.setPersonListString(personList);
			}
			String saleNum = ""+jsonObject.getString("salesNum");
			String sellingPrice = ""+jsonObject.getString("sellingPrice");
			String shop = jsonObject.getString("shop");
			// Optional keys default to an empty string when absent. salesNum, sellingPrice, shop
			// and title remain required.
			String shopDetailUrl = "";
			if(jsonObject.has("shopDetailUrl")){
				shopDetailUrl = jsonObject.getString("shopDetailUrl");
			}
			String tag = "";
			if(jsonObject.has("tag")){
				tag = jsonObject.getString("tag");
			}
			String title = jsonObject.getString("title");
			String update = "";
			if(jsonObject.has("update")){
				update = jsonObject.getString("update");
			}
			String videoId = "";
			if(jsonObject.has("vid")){
				videoId = jsonObject.getString("vid");
			}
			String visitorNum = "";
			if(jsonObject.has("visitorNum")){
				visitorNum = ""+jsonObject.getString("visitorNum");
			}


			good.setSaleNum(saleNum);
			good.setSellingPrice(sellingPrice);
			good.setShop(shop);
			good.setShopDetailUrl(shopDetailUrl);
			good.setTag(tag);
			good.setTitle(title);
			good.setUpdate(update);
			good.setVid(videoId);
			good.setVisitorNum(visitorNum);

		}catch (Exception e){
			L.l("====e:"+e);
			good = null;
		}
		return good;
	}

	/**
	 * Returns null on a nonzero status or any envelope error. Persons that fail to parse, and
	 * persons whose nickName is the text "null" in any case, are skipped. For example, a valid
	 * entry, an entry missing cpi and an entry with nickName "NULL" yield a one-element list.
	 */
	public static ArrayList<Person> parsePersonListCategory(String category) {
		ArrayList<Person> persons = new ArrayList<>();
		try {
			JSONObject jObj = new JSONObject(category);
			int status = jObj.getInt("status");
			if(status!=0){
				return null;
			}
			JSONArray jArray = jObj.getJSONArray("data");
			for(int i=0;i<jArray.length();i++)
			{
				String data = jArray.getString(i);
				Person person = parserPerson(data);
				if(person==null){
					continue;
				}
				L.l("==========parser==="+i);
				if("null".equalsIgnoreCase(person.getNickName())){
					continue;
				}
				persons.add(person);
			}
		}catch (Exception e){
			return null;
		}
		return persons;

	}

	/**
	 * Returns null when any required key is missing. sourceUrl and goods are optional and default
	 * to empty strings.
	 */
	private static Person parserPerson(String data) {
		Person person = null;
		try{
			JSONObject obj = new JSONObject(data);
			String uid = obj.getString("uid");
			String name = obj.getString("nickName");
			String imgUrl = obj.getString("imgUrl");
			String fans = obj.getString("fans");
			String note = obj.getString("note");
			String videosNum = obj.getString("videosNum");
			String appreciateNum = obj.getString("appreciateNum");
			String birthday = obj.getString("birthday");
			String sex = obj.getString("sex");
			String city = obj.getString("city");
			String sourceUrl = "";
			if(obj.has("sourceUrl")){
				sourceUrl = obj.getString("sourceUrl");
			}
			// goods is kept as raw text here, unlike parserPersonInfo, which parses goods into
			// Good objects.
			String goods = "";
			if(obj.has("goods")){
				goods = obj.getString("goods");
			}
			String cpi = obj.getString("cpi");
			person = new Person(uid,name);
			person.setImgUrl(imgUrl);
			person.setFans(fans);
			person.setNote(note);
			person.setVideoNum(videosNum);
			person.setAppreciateNum(appreciateNum);
			person.setBirthday(birthday);
			person.setSex(sex);
			person.setCity(city);
			person.setGoods(goods);
			person.setCpi(cpi);
		}catch (Exception e){
			L.l("===e:"+e);
		}
		return person;
	}

	/**
	 * For example, {"status":0,"data":[{"cid":3,"category":"x"}]} yields one Category(3,"x"); a
	 * status of 1, or any element without an integer cid, returns null for the whole list.
	 */
	private static ArrayList<Category> parseCategory(String result) {
		ArrayList<Category> list = new ArrayList<>();
		try{
			JSONObject jObj = new JSONObject(result);

			int status = jObj.getInt("status");
			if(status != 0){
				return null;
			}
			JSONArray jArray = jObj.getJSONArray("data");
			for(int i=0;i<jArray.length();i++)
			{
				JSONObject obj = new JSONObject(jArray.getString(i));
				int cid = obj.getInt("cid");
				String category = obj.getString("category");

				list.add(new Category(cid,category));
			}
		}catch (Exception e){
			L.l("====e:"+e.toString());
			return null;
		}
		return list;
	}



}
