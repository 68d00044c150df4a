/*
 * Holds one review as shown on a product page: author nickname, title, text, score, creation time
 * and a total review count, each behind a plain getter and setter.
 */
package com.daldevia.model;

import java.io.Serializable;

/**
 * 产品的评价信息
 * 生鲜为分享心情
 */
public class ProductRemarkInfo implements Serializable{	
	private String NickName; //客户昵称
	private String Title; //标题
	private String Content1; //评价内容
	/**
	 * The score has no range check, so any int given is kept.
	 */
	private int Score; //评分
	/**
	 * The time is a string, so it keeps whatever format the caller supplies.
	 */
	private String CreateTime; //评价创建时间
	private int TotalRemarkCount; //评价数量
	public String getNickName() {
		return NickName;
	}
	public void setNickName(String nickName) {
		NickName = nickName;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public String getContent1() {
		return Content1;
	}
	public void setContent1(String content1) {
		Content1 = content1;
	}
	public int getScore() {
		return Score;
	}
	public void setScore(int score) {
		Score = score;
	}
	public String getCreateTime() {
		return CreateTime;
	}
	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
	public int getTotalRemarkCount() {
		return TotalRemarkCount;
	}
	public void setTotalRemarkCount(int totalRemarkCount) {
		TotalRemarkCount = totalRemarkCount;
	}
	
}
