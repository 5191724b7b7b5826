package com.torbedor.iReader.cartoon.danmu.model;

/**
 * One comment shown scrolling over a comic page. Two comments with the same id and text are the
 * same comment.
 */
public class Danmu {

    public final String id;
    public final String content;

    public Danmu(String id, String content) {
        this.id = id;
        this.content = content == null ? "" : content;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Danmu)) {
            return false;
        }
        Danmu other = (Danmu) o;
        return content.equals(other.content) && (id == null ? other.id == null : id.equals(other.id));
    }

    @Override
    public int hashCode() {
        return content.hashCode() * 31 + (id == null ? 0 : id.hashCode());
    }
}
