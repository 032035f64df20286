/*
 * A Serializable series entry that adds a description and numeric id to BaseBookInfo.
 */
package com.gartetor.bookstore.document;

import java.io.Serializable;

/**
 * @功能 系列图书  
 */
public class SeriesBookInfo extends BaseBookInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public String description;// 介绍
	public int id;//系列图书的Id
}
