/*
 * Holds one book's metadata on top of the cover, title and type fields inherited from
 * BaseBookInfo. It travels between Android components as a Parcelable and is exchanged as JSON
 * through toJson and getObjectByJson. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them, because a Parcel carries no field names.
 */
package com.gartetor.bookstore.document;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ParcelCreator")
public class BookInfo extends BaseBookInfo implements Parcelable {

	private String author;// 作者
	private String bookPath;// 下载路径
	private String summary;// 摘要
	/**
	 * Starts at -1. getObjectByJson never sets it, so JSON-built objects keep -1 while parcelled
	 * copies carry whatever was written.
	 */
	private int bookType = -1;
	private String dxid; //超星id
	private String publisher;//出版社
	private int pageNum;
	private String isbn;
	private String ssnum;
	private String category;// 分类
	private String issued; // 时间
	private String uploadAutor;// 上传作者
	/**
	 * BOOK_STATE_NOMAL (0) matches the default value of an int field, so a new object starts in
	 * that state unless setState is called.
	 */
	private int state; // 书籍的一些处理状态
	public static final int BOOK_STTATE_WAIT_DOWNLOAD = 1;
	public static final int BOOK_STATE_NOMAL = 0;

	public static final Parcelable.Creator<BookInfo> CREATOR = new Parcelable.Creator<BookInfo>() {

		@Override
		public BookInfo[] newArray(int size) {
			return new BookInfo[size];
		}

		@Override
		public BookInfo createFromParcel(Parcel source) {
			return new BookInfo(source);
		}
	};

	
	public BookInfo(){}
	
	/**
	 * Rebuilds an instance in writeToParcel's order, including the inherited bookCover, title and
	 * type. To add a field, put it at the same position in both methods. Otherwise every later
	 * read lands in the wrong field, or an int is read from string data.
	 */
	public BookInfo(Parcel source) {
		author = source.readString();
		
		bookCover = source.readString();
		bookPath = source.readString();
		title = source.readString();
		
		ssnum = source.readString();
		summary = source.readString();
		pageNum = source.readInt();
		isbn = source.readString();
		publisher = source.readString();
		
		issued = source.readString();
		uploadAutor = source.readString();
		
		dxid = source.readString();
		type = source.readInt();
		bookType = source.readInt();
		category = source.readString();
		state = source.readInt();
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getIssued() {
		return issued;
	}

	public void setIssued(String issued) {
		this.issued = issued;
	}

	public String getBookPath() {
		return bookPath;
	}

	public void setBookPath(String bookPath) {
		this.bookPath = bookPath;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getDxid() {
		return dxid;
	}

	public void setDxid(String dxid) {
		this.dxid = dxid;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public int getBookType() {
		return bookType;
	}

	public void setBookType(int bookType) {
		this.bookType = bookType;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public String getIsbn() {
		return isbn;
	}

	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}

	public String getUploadAutor() {
		return uploadAutor;
	}

	public void setUploadAutor(String uploadAutor) {
		this.uploadAutor = uploadAutor;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order here defines the wire layout that the Parcel constructor reads back, with
	 * state written last.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(author);
		
		dest.writeString(bookCover);
		dest.writeString(bookPath);
		dest.writeString(title);
		
		dest.writeString(ssnum);
		dest.writeString(summary);
		dest.writeInt(pageNum);
		dest.writeString(isbn);
		dest.writeString(publisher);
		
		dest.writeString(issued);		
		dest.writeString(uploadAutor);
		dest.writeString(dxid);
		dest.writeInt(type);
		dest.writeInt(bookType);
		dest.writeString(category);
		dest.writeInt(state);
	}

	public String getSsnum() {
		return ssnum;
	}

	public void setSsnum(String ssnum) {
		this.ssnum = ssnum;
	}

	@Override
	public String toString() {
		return "BookInfo [author__" + author + ", bookCover__" + bookCover
				+ ", bookPath__" + bookPath + ", title__" + title
				+ ", summary__" + summary + ", ssnum__" + ssnum + ", category__"
				+ category + ", issued__" + issued + ", pageNum__" + pageNum
				+ ", isbn__" + isbn + ", uploadAutor__" + uploadAutor
				+ ",  bookType__" + bookType + ", dxid__" + dxid
				+ ", publisher__" + publisher + "]";
	}

	/**
	 * 将当前对象转换成json
	 */
	public String toJson(boolean isWeixin) {
		// Keys are renamed on output, for example ssnum becomes ssid, title becomes bookName,
		// issued becomes publishDate and bookCover becomes coverUrl. With org.json a null value
		// removes the key, so null fields are left out. The exception is ssid: ssnum+"" turns a
		// null into the text "null".
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("ssid", ssnum+"");
			jsonObject.put("bookName", title);
			jsonObject.put("bookPath", bookPath);
			jsonObject.put("pageNumber", pageNum);
			jsonObject.put("author", author);
			jsonObject.put("publishDate", issued);
			jsonObject.put("isbn", isbn);
			jsonObject.put("needGetDownloadUrl", true); // 这个默认状态是true
			jsonObject.put("coverUrl", bookCover); 
			// In Weixin mode a summary longer than 50 characters is cut to its first 47 characters
			// plus "...". A 60-character summary therefore becomes exactly 50 characters, while
			// one of exactly 50 is sent whole.
			if(isWeixin){
				if (summary != null && summary.length() > 50) {
					jsonObject.put("summary", summary.substring(0, 47) + "...");
				} else if (summary != null) {
					jsonObject.put("summary", summary);
				}
			}else{
				if (summary != null) {
					jsonObject.put("summary", summary);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}
	/**
	 * Reverses toJson's key names. A null input or malformed JSON returns null. Missing keys
	 * become "" through optString or 0 through optInt. needGetDownloadUrl is not read, and dxid,
	 * publisher, category, bookType and state keep their defaults.
	 */
	public static BookInfo getObjectByJson(String json) {
		BookInfo bookInfo = null;
		if (json == null) {
			return bookInfo;
		}
		try {
			JSONObject jsonObject = new JSONObject(json);
			bookInfo = new BookInfo();
			bookInfo.setSsnum(jsonObject.optString("ssid"));
			bookInfo.setTitle(jsonObject.optString("bookName"));
			bookInfo.setAuthor(jsonObject.optString("author"));
			bookInfo.setPageNum(jsonObject.optInt("pageNumber"));
			bookInfo.setBookPath(jsonObject.optString("bookPath"));
			bookInfo.setIsbn(jsonObject.optString("isbn"));
			bookInfo.setIssued(jsonObject.optString("publishDate"));
			bookInfo.setBookCover(jsonObject.optString("coverUrl"));
			bookInfo.setSummary(jsonObject.optString("summary"));
		} catch (JSONException e) {
			e.printStackTrace();
			bookInfo = null;
		}
		return bookInfo;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

}
