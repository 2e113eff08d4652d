/*
 * Holds one document's metadata as strings. The constructor sets id, author, title and
 * description. Chained setters fill the other fields, which stay null until set. getRealThumb
 * turns the thumb value into something an image loader can open: a cached file under
 * DocumentFactory's image directory if one exists, otherwise a remote URL.
 */
package com.syvolin.model;

import com.syvolin.utils.MD5Config;

import java.io.File;

// 文档类
public class Document {
    // 文档id
    protected String id;

    // 文档作者
    protected String author;

    // 文档标题
    protected String title;

    // 点击TAG
    protected String click;

    // 文档首图URL
    protected String thumb;

    // 文档创建时间
    protected String create_time;

    // 文档更新时间
    protected String update_time;

    // 文档简述
    protected String description;

    // 内容关键字号
    protected String keyword;

    // 分类名称
    protected String category_name;

    public Document(String id, String author, String title, String description){
        this.id = id;
        this.author = author;
        this.title = title;
        this.description = description;
    }

    /**
     * Each setter returns this, so a parser can set all the optional fields in one chained
     * expression.
     */
    public Document setThumb(String thumb) {
        this.thumb = thumb;
        return this;
    }

    public Document setClick(String click) {
        this.click = click;
        return this;
    }

    public Document setCreateTime(String create_time) {
        this.create_time = create_time;
        return this;
    }

    public Document setUpdateTime(String update_time) {
        this.update_time = update_time;
        return this;
    }

    public Document setKeyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    public Document setCategory_Name(String category_name) {
        this.category_name = category_name;
        return this;
    }

    public String getId() {
        return this.id;
    }

    public String getAuthor() {
        return this.author;
    }

    public String getTitle() {
        return this.title;
    }

    public String getThumb() {
        return this.thumb;
    }

    public String getClick() {
        return this.click;
    }

    public String getCreate_time() {
        return this.create_time;
    }

    public String getUpdate_time() {
        return this.update_time;
    }

    public String getDescription() {
        return this.description;
    }

    public String getKeyword() {
        return this.keyword;
    }

    public String getCategory_name() {
        return this.category_name;
    }


    // 优先返回本地缓存的首图路径,否则返回远程URL
    public String getRealThumb() {
        // The cache file name is MD5Config.generatePassword applied to the thumb string, plus
        // .png. The thumb must be non-null, because startsWith is called on it below.
        String fileName = MD5Config.generatePassword(getThumb())+".png";
        String imgPathName = DocumentFactory.getNamePath(DocumentFactory.ImageTempPathName);
        File img = new File(imgPathName+File.separator+fileName);
        // The image directory is resolved a second time here. The cached file is considered only
        // when that directory exists, and a zero-length file counts as absent.
        boolean exist =  new File(DocumentFactory.getNamePath(DocumentFactory.ImageTempPathName)).exists();
        if( exist ){
            if( img.exists() && img.length()>0 ) return img.getAbsolutePath();
            else return getThumb().startsWith("https://")?getThumb():(DocumentFactory.IMAGE_ROOT_URL + getThumb());
        }
        return getThumb().startsWith("https://")?getThumb():(DocumentFactory.IMAGE_ROOT_URL + getThumb());
    }

}
