/*
 * Fetches document lists and single documents from the remote API and turns the JSON replies into
 * Document and DocumentDetail objects. getFirstDocuments chooses between a network request and a
 * category reply cached by DocumentLocalSaveUtil. It then hands the string to parseDocument, which
 * also stores total, per_page and current_page in shared static fields. getNextDocument and
 * leftDocumentsTag read those fields, so their results only reflect the server once a list reply
 * with return_code 1 has been parsed. getNamePath maps a storage path name to an absolute
 * directory, and Document uses it for its thumbnail cache.
 */
package com.syvolin.model;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.syvolin.utils.L;
import com.syvolin.https.MyHttpHelper;
import com.syvolin.myutils.DocumentLocalSaveUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

// 文档工厂
public class DocumentFactory {
    // 远程服务器 主路径
    public static final String ROOT_URL = "https://www.app-server.example";
    public static final String IMAGE_ROOT_URL = "https://www.app-server.example";
    public static final String SHARE_DOCUMENT_URL = "https://www.app-server.example/index.php/index/article/?";
    // 远程服务器 API路径
    public static final String GET_DOCUMENT_PROFILE = ROOT_URL+"/index.php/v1/document_factory/get_document_category/?";
    /**
     * Both endpoints take their query string straight after the trailing question mark, as built
     * by getFirstDocuments and getDocumentDetailById.
     */
    public static final String GET_DOCUMENT_CONTENT = ROOT_URL+"/index.php/v1/document_factory/get_document_content/?";

    // 源映像根目录
    public static String RootPathName = "抖商水印";

    // 映像下载临时目录
    public static String ImageTempPathName = RootPathName + "/Image";

    // document总数
    public static int total = -1;

    // 每一页
    public static int per_page = -1;

    // 当前页
    public static int current_page = -1;

    // document分类标识
    public static int cid = 2;


    /**
     * Below Android 10 it resolves pathName under the external storage root, e.g.
     * ImageTempPathName becomes the external root plus ImageTempPathName. From Android 10 on it
     * finds the running Application through a static getInstance method called by reflection, and
     * returns a fixed child of that app's external files directory.
     */
    public static String getNamePath(String pathName){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            File f = null;

            try {
                // The class is looked up by name at run time, so a missing class or method, or a
                // failed cast, ends up in the catch below.
                Class<?> classType = Class.forName("com.dordenor.doushang.application.MyApplication");
                // 适配android10及以上保存文件
                Method getInstance = classType.getDeclaredMethod("getInstance");
                Application mApp = (Application)getInstance.invoke(null);
                f = new File(mApp.getApplicationContext().getExternalFilesDir(null), "PathName");

            } catch (Exception e) {
                e.printStackTrace();

                // An empty path turns into the process working directory when getAbsolutePath is
                // called.
                f = new File("");
            }

            return f.getAbsolutePath();
        }
        else return (new File(Environment.getExternalStorageDirectory(), pathName)).getAbsolutePath();
    }


    /**
     * With a connection and no clear request, it always asks the server and leaves the cache
     * alone. Otherwise it returns the cached category reply if there is one, even when
     * clearOldData is true. Only when there is no cache does it fetch, and it then caches the
     * reply if return_code is 1. Example: page "2", list rows "10" and cid 2 give
     * page=2&list_rows=10&cid=2.
     */
    public static ArrayList<Document> getFirstDocuments(Context context, String getPage, String getListRows, boolean clearOldData, boolean isConnect){
        String params = "";
        // A null page leaves params empty, so the parts added next start with an ampersand.
        if( getPage!=null ) params = "page="+getPage;
        if( getListRows!=null ) params = params+ "&list_rows="+getListRows;

        // 指定分类
        params = params + "&cid="+cid;

        String strResult = "";

        if( isConnect && !clearOldData ){
            strResult = MyHttpHelper.sendGet(GET_DOCUMENT_PROFILE, params);
        }
        else if( DocumentLocalSaveUtil.getDocumentCategory( context ) != null ){
            strResult = DocumentLocalSaveUtil.getDocumentCategory( context );
        }
        else{
            strResult = MyHttpHelper.sendGet(GET_DOCUMENT_PROFILE, params);

            try {
                JSONObject jsonObject = new JSONObject(strResult);
                // A reply that is not JSON or has no return_code throws here and the exception is
                // swallowed. Nothing is cached, and parseDocument still receives the same string.
                int re_code = jsonObject.getInt("return_code");

                // 接口调用成功后保存document
                if( re_code == 1 ){
                    DocumentLocalSaveUtil.setDocumentCategory( context, strResult );
                }
            }
            catch (Exception e) {
            }
        }

        return  parseDocument( strResult );
    }

    /**
     * The id is appended to the query without encoding. The result is null unless the reply parses
     * as a successful detail.
     */
    public static DocumentDetail getDocumentDetailById( String id ){
        String strResult = MyHttpHelper.sendGet(GET_DOCUMENT_CONTENT, "id="+id);

        return parseDocumentDetail( strResult );
    }

    /**
     * Returns a DocumentDetail only when return_code is 1 and all eleven fields are present. id
     * and click are read with getInt, so they must be numeric, and they become decimal strings.
     * Any other return_code, or any parse error, gives null.
     */
    private static DocumentDetail parseDocumentDetail( String sourceStr ){
        try {
            JSONObject jsonObject = new JSONObject(sourceStr);
            int re_code = jsonObject.getInt("return_code");

            if( re_code == 1 ) {
                String id = jsonObject.getInt("id")+"";
                String click =  jsonObject.getInt("click")+"";
                String author =jsonObject.getString("author");
                String title = jsonObject.getString("title");
                String thumb = jsonObject.getString("thumb");
                String create_time = jsonObject.getString("create_time");
                String update_time = jsonObject.getString("update_time");
                String description = jsonObject.getString("description");
                String keyword = jsonObject.getString("keyword");
                String category_name = jsonObject.getString("category_name");
                String content = jsonObject.getString("content");

                DocumentDetail detail = new DocumentDetail(id, author, title, description);
                detail.setContent(content)
                        .setThumb(thumb).setClick(click)
                        .setCreateTime(create_time).setUpdateTime(update_time)
                        .setKeyword(keyword).setCategory_Name(category_name);

                return detail;
            }
        }
        catch (Exception e){

        }

        return null;
    }

    // 顺序加载document
    public static ArrayList<Document> getNextDocument(Context context){
        // Asks for the page after the last parsed one, with the last parsed page size. For
        // example, after current_page 2 with per_page 10 it requests page=3&list_rows=10. Before
        // any list reply has been parsed the fields hold -1, giving page 0 and list_rows -1.
        // Passing isConnect true and clearOldData false makes getFirstDocuments go to the network.
        String page = (current_page+1)+"";
        String listRows = per_page+"";

        return getFirstDocuments( context, page, listRows, false, true );
    }


    // 剩余文档标识 大于0表示还有数据 。。。
    public static int leftDocumentsTag(){
        // Returns how many documents the server reports beyond the pages loaded so far, or 0 when
        // any paging field is not positive. Example: total 25 and per_page 10 give 5 at
        // current_page 2 (20 loaded) and 0 at current_page 3 (30 loaded).
        int left = 0;

        if ( total > 0 && per_page > 0 && current_page > 0) {
            // 已加载的文档数
            int loaded_cnt = per_page;

            // Adds the earlier pages, so loaded_cnt always equals current_page times per_page.
            if( current_page != 1 ) loaded_cnt = loaded_cnt + (current_page-1) * per_page;
            if( total >  loaded_cnt) left=total-loaded_cnt;
        }

        return  left;
    }

    /**
     * Only return_code 1 changes anything. It overwrites total, per_page and current_page before
     * reading data, so those fields stay updated even if a later element fails. On any exception
     * the documents parsed so far are returned, so a bad element cuts the list short instead of
     * emptying it. Any other return_code, or input that does not parse, gives an empty list.
     */
    private static ArrayList<Document> parseDocument( String sourceStr ){
        ArrayList<Document> list = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(sourceStr);
            int re_code = jsonObject.getInt("return_code");

            if( re_code == 1 ) {
                total = jsonObject.getInt("total");
                per_page = jsonObject.getInt("per_page");
                current_page = jsonObject.getInt("current_page");

                L.l("=======total:"+total + "======per page:"+per_page + "====current_page:" + current_page);

                JSONArray jsonArray = jsonObject.getJSONArray("data");

                for( int i=0; i<jsonArray.length(); i++ ){
                    // Each element is read as a string and parsed again, so it must be a JSON
                    // object or the text of one. Each element needs the ten list fields, and a
                    // missing field ends the loop through the catch.
                    JSONObject json = new JSONObject( jsonArray.getString(i) );
                    String id = json.getInt( "id" )+"";
                    String click =  json.getInt("click")+"";
                    String author = json.getString( "author" );
                    String title = json.getString("title");
                    String thumb = json.getString("thumb");
                    String create_time = json.getString("create_time");
                    String update_time = json.getString("update_time");
                    String description = json.getString("description");
                    String keyword = json.getString("keyword");
                    String category_name = json.getString("category_name");

                    Document document = new Document(id, author, title, description);
                    document.setThumb( thumb ).setClick(click)
                             .setCreateTime(create_time).setUpdateTime(update_time)
                            .setKeyword(keyword).setCategory_Name(category_name);

                    list.add( document );
                }
            }

        }
        catch (Exception e) {
            return list;
        }

        return list;
    }

}
