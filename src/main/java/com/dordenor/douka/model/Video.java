/*
 * Serializable data holder for one video entry, with nine string fields exposed by one-line
 * getters and by setters that return this for chaining. Fields stay null until set;
 * DoushangFactoryManager.parserVideoList sets all nine from each item of a server reply.
 */
package com.dordenor.douka.model;

import java.io.Serializable;

public class Video implements Serializable {

	protected String id;
	protected String title;
	protected String author;
	protected String class_path;
	protected String class_id;
	protected String original_url;
	protected String cover_url;
	protected String video_url;
	protected String description;

	public String getID(){ return id;};
	public String getTitle(){ return title;};
	public String getAuthor(){ return author;};
	public String getClassPath(){ return class_path;}
	public String getClassId(){return class_id;};
	public String getOriginalUrl(){ return original_url;}
	public String getCoverUrl(){ return cover_url;};
	public String getVideoUrl(){ return video_url;};
	public String getDescription(){ return description;}

	/**
	 * Setters store the value without checks, so null or empty strings pass through unchanged to
	 * the getters.
	 */
	public Video setID(String id){ this.id=id;return this;};
	public Video setTitle(String title){ this.title=title;return this;};
	public Video setAuthor(String author){ this.author=author;return this;};
	public Video setClassPath(String class_path){ this.class_path=class_path;return this;}
	public Video setClassId(String class_id){this.class_id=class_id;return this;};
	public Video setOriginalUrl(String original_url){ this.original_url=original_url;return this;}
	public Video setCoverUrl(String cover_url){ this.cover_url=cover_url;return this;};
	public Video setDescription(String description){ this.description=description;return this;}
	public Video setVideoUrl(String video_url){ this.video_url=video_url;return this;}

}
