package com.dordenor.doushang.template.database;

/** A saved template: its name and the path of its JSON file. */
public class TemplateModel {
	private int id;
	private String templateName;
	private String templatePath;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTemplateName() {
		return templateName;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	public String getTemplatePath() {
		return templatePath;
	}

	public void setTemplatePath(String templatePath) {
		this.templatePath = templatePath;
	}
}
