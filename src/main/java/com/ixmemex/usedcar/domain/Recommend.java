/*
 * Plain data holder for a home-page recommendation with id, title, pic, stitle and des, each with
 * a getter and a setter. No field is checked, so any of them may be null until it is set.
 */
package com.ixmemex.usedcar.domain;

/**
 * 首页推荐
 */
public class Recommend {

	private int id;
	private String title;
	private String pic;
	private String stitle;
	private String des;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getStitle() {
		return stitle;
	}

	public void setStitle(String stitle) {
		this.stitle = stitle;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}
}
