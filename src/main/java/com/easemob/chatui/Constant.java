package com.easemob.chatui;

/**
 * Shared string keys and numeric codes. The gender codes start at 1, so no constant here uses 0.
 */
public class Constant {

	// 新的朋友邀请消息页面
	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
	// 群聊信息页面
	public static final String GROUP_USERNAME = "item_groups";
	// 管理员
	public static final String USR_ADMIN = "admin";
	// 访客
	public static final String USR_VISITOR = "visitor";
	// 提示
	public static final String USR_TIPS = "tips";
	// 危险分子
	public static final String USR_STEALTHER = "stealther";
	
	//消息扩展类型定义
	public static final String EXT_TYPE_U = "U"; //U=>Have ability to read visitor
	public static final String EXT_TYPE_S = "S"; //S=>Support post visitor succ
	public static final String EXT_TYPE_R = "R"; //R=>Coming from push
	public static final String EXT_TYPE_T = "T"; //T=>Others

	//性别定义
	public static final int GENDER_MALE = 1;
	public static final int GENDER_FEMALE = 2;

}
