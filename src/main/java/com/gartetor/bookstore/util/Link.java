/*
 * Holds the type, address, relation and title of a link as four public string fields, with getters
 * and setters for each; it is Serializable so it can be passed whole. The field values depend on
 * which constructor is used.
 */
package com.gartetor.bookstore.util;

import java.io.Serializable;

public class Link implements Serializable {

    public String linktype;
    public String linkhref;
    public String linkrel;
    public String title;


    /**
     * Every field starts as a single space rather than null.
     */
    public Link() {
        super();
        this.linktype = " ";
        this.linkhref = " ";
        this.linkrel = " ";
        this.title = " ";
    }

    /**
     * The relation and title stay null here.
     */
    public Link(String linkhref, String linktype) {
        super();
        this.linkhref = linkhref;
        this.linktype = linktype;
    }

    /**
     * The title stays null here.
     */
    public Link(String linkhref, String linktype, String linkrel) {
        super();
        this.linkhref = linkhref;
        this.linktype = linktype;
        this.linkrel = linkrel;
    }

    public String getLinktype() {
        return linktype;
    }

    public void setLinktype(String linktype) {
        this.linktype = linktype;
    }

    public String getLinkhref() {
        return linkhref;
    }

    public void setLinkhref(String linkhref) {
        this.linkhref = linkhref;
    }

    public String getLinkrel() {
        return linkrel;
    }

    public void setLinkrel(String linkrel) {
        this.linkrel = linkrel;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


}
