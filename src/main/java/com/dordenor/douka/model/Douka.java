/*
 * Serializable data holder for one douka record from the server, with thirteen string fields read
 * through getters and written through setters that return this, so calls can be chained. Fields
 * start as null. DoushangFactoryManager.parserDouka fills all of them, using empty strings for
 * nickname and headimgurl when the reply omits those keys.
 */
package com.dordenor.douka.model;

import java.io.Serializable;

public class Douka implements Serializable {

	/**
	 * The fields are protected, so subclasses can read and write them directly without going
	 * through the accessors.
	 */
	protected String call_name;
	protected String city;
	protected String zone;
	protected String source;
	protected String skill;
	protected String want_get;
	protected String phone;
	protected String weixin_number;
	protected String username;
	protected String reject_message;
	/**
	 * status and reject_message hold the server's text unchanged; nothing here checks which values
	 * are allowed.
	 */
	protected String status;
	protected String nickname;
	protected String headimgurl;

	public String getCallName() {
		return call_name;
	}

	public String getCity() {
		return city;
	}

	public String getZone() {
		return zone;
	}

	public String getSource() {
		return source;
	}

	public String getSkill() {
		return skill;
	}

	public String getWantGet() {
		return want_get;
	}

	public String getPhone() {
		return phone;
	}

	public String getWeixinNumber() {
		return weixin_number;
	}

	public String getUserName() {
		return username;
	}

	public String getRejectMessage() {
		return reject_message;
	}

	public String getStatus() {
		return status;
	}
	public String getNickName() {
		return nickname;
	}

	public String getHeadImgUrl() {
		return headimgurl;
	}

	/**
	 * Each setter assigns without validation and returns this, so for example new
	 * Douka().setCity(a).setZone(b) builds one object in a single expression.
	 */
	public Douka setHeadImgUrl(String headimgurl) {
		this.headimgurl = headimgurl;
		return this;
	}
	public Douka setNickName(String nickname) {
		this.nickname = nickname;
		return this;
	}

	public Douka setStatus(String status) {
		this.status = status;
		return this;
	}

	public Douka setRejectMessage(String reject_message) {
		this.reject_message = reject_message;
		return this;
	}

	public Douka setUserName(String username) {
		this.username = username;
		return this;
	}

	public Douka setWeixinNumber(String weixin_number) {
		this.weixin_number = weixin_number;
		return this;
	}

	public Douka setPhone(String phone) {
		this.phone = phone;
		return this;
	}

	public Douka setWantGet(String want_get) {
		this.want_get = want_get;
		return this;
	}

	public Douka setSkill(String skill) {
		this.skill = skill;
		return this;
	}

	public Douka setSource(String source) {
		this.source = source;
		return this;
	}

	public Douka setZone(String zone) {
		this.zone = zone;
		return this;
	}

	public Douka setCity(String city) {
		this.city = city;
		return this;
	}

	public Douka setCallName(String call_name) {
		this.call_name = call_name;
		return this;
	}
}
