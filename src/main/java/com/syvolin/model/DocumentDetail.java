/*
 * Adds a body text to a document record, and the chaining setter sets that text after
 * construction.
 */
package com.syvolin.model;

// 文档详情：文档加正文
public class DocumentDetail extends Document {
    protected String content;

    public DocumentDetail(String id, String author, String title, String description) {
        super(id, author, title, description);
    }

    public DocumentDetail setContent(String content) {
        this.content = content;
        return this;
    }

    public String getContent() {
        return content;
    }
}
