/*
 * Holds the int and string codes used across the app. The adapters compare JSON and model fields
 * against GENDER_MALE, MARITAL_SINGLE and VISITE_NO. Picture size has two encodings: the
 * PIC_SIZE_* ints go to image loading and the PIC_* strings go to picture URLs. Codes repeat
 * across groups, for example GENDER_MALE and MARITAL_SINGLE are both 1, so a value means something
 * only together with the field it came from. CHECKIN_KEY is a format pattern, so formatting it
 * with "abc" gives "abc#checkin".
 */
package com.ralderex.renrencupid.config;

/**基本常量定义*/
public class Constant {
    /**性别*/
    /** 男*/
    public static final int GENDER_MALE = 1; //男
    /** 女*/
    public static final int GENDER_FEMALE = 2; //女

    /**婚姻状况*/
    /** 单身*/
    public static final int MARITAL_SINGLE = 1; //单身
    /** 已婚或分居、离异、丧偶*/
    public static final int MARITAL_MARRIEDE = 2; //已婚或分居、离异、丧偶

    /**任务类型*/
    /** 签到任务*/
    public static final int TASK_CHECKIN = 5; //签到任务
    
    /**动态类型*/
    /** 系统动态*/
    public static final int FEED_TYPE_SYSTEM = 7; //系统动态
    /** 评论动态*/
    public static final int FEED_TYPE_COMMENT = 6; //评论动态
    
    /** 
     * 图像尺寸定义
     * */
    /** 
     * 最小图
     */
    public static final int PIC_SIZE_SMALL = 1;
    /**
     * 中等图
     */
    public static final int PIC_SIZE_MEDIUM = 2;
    /**
     * 原图
     */
    public static final int PIC_SIZE_ORIGIN = 3;
    
    
    /**
     * 图片接口的用户相册类型：缩略图
     */
    public static final String PIC_SMALL = "small";
    /**
     * 图片接口的用户相册类型：中等图 
     */
    public static final String PIC_MIDDLE = "middle";
    /**
     * 图片接口的用户相册类型：原图
     */
    public static final String PIC_ORIGIN = "origin";
    
    /**最大图片宽度*/
    /** 当从相册中获取图片或拍照，都可能得到高分辨图像，此处明确最大分辨率*/
    public static final int MAX_PHOTO_WIDTH = 720;
    /**最大图片高度*/
    /** 当从相册中获取图片或拍照，都可能得到高分辨图像，此处明确最大分辨率*/
    public static final int MAX_PHOTO_HEIGHT = 1280;
    
    /**最大姓名声明长度*/
    public static final int MAX_NAME_LEN = 15;
    /**最大文本声明长度*/
    public static final int MAX_TEXT_LEN = 15000;
    /**手机号码长度*/
    public static final int PHONE_NUM_LEN = 11;
    /**年龄最小值*/
    public static final int AGE_MIN = 0;
    /**年龄最大值*/
    public static final int AGE_MAX = 100;
    /**
     * Degree uses 1 as its no-limit code, while HEIGHT_INFINITE uses 0. A check for "no limit"
     * must therefore use the constant of the matching field.
     */
    public static final int DEGREE_INFINITE = 1;
    /**
     * Income shares the degree's no-limit code of 1.
     */
    public static final int INCOME_INFINITE = 1;
    /**无限制身高*/
    public static final int HEIGHT_INFINITE = 0;

    /**访客账号*/
    public static final String USR_VISITOR = "visitor";
    
    /**
     * A reserved account-name string alongside USR_VISITOR, USR_TIPS and USR_ADMIN.
     */
    public static final String USR_STEALTHER = "stealther";
    
    /**好友关系：本人*/
    public static final int RELATION_SELF = 0;
    /**好友关系：朋友*/
    public static final int RELATION_FRIEND = 1;
    /**好友关系：二度好友*/
    public static final int RELATION_SECOND_FRIEND = 2;
    /**好友关系：其他*/
    public static final int RELATION_OTHER = 3;
    /**好友关系：恋人*/
    public static final int RELATION_LOV = 4;
    
    /**提示性账号*/
    public static final String USR_TIPS = "tips";
    
    /**管理账号*/
    public static final String USR_ADMIN = "admin";
    
    /**有效状态*/
    public static final int STATUS_OK = 1; 
    
    /**正在注册状态*/
    public static final int STATUS_REGISTERING = 2;
    
    /**签到记录在本地偏好设置中的键名格式*/
    public static final String CHECKIN_KEY = "%1$s#checkin";
    
    /**全部范围*/
    public static final int RANGE_ALL = 1;
    
    /**男性范围*/
    public static final int RANGE_MALE = 2;
    
    /**女性范围*/
    public static final int RANGE_FEMALE = 3;
    
    /**评论*/
    public static final int COMMENT = 2;
    
    /**印象*/
    public static final int IMPRESSION = 1;
    
    /**
     * 同步模式
     * 1.全量模式
     */
    public static final int SYNC_MODE_FULL = 1;
    
    /**
     * 同步模式
     * 2.差量模式
     */
    public static final int SYNC_MODE_DIFF = 2;
    
    /**
     * 收藏动作
     * 1.添加
     */
    public static final int FAV_ADD = 1;
    
    /**
     * 收藏动作
     * 2.移除
     */
    public static final int FAV_REMOVE= 2;
    
    /**
     * 增量同步动作
     * 1.删除
     */
    public static final int SYNC_ACTION_DEL = 1;
    
    /**
     * 增量同步动作
     * 2.更新
     */
    public static final int SYNC_ACTION_UPDATE = 2;
    
    /**
     * 增量同步动作
     * 3.新增
     */
    public static final int SYNC_ACTION_ADD = 3;
    
    /**
     * 任务类型
     * 1.完善资料
     */
    public static final int TASK_SELF_INFO = 1;
    
    /**
     * 任务类型
     * 2.重要粉丝
     */
    public static final int TASK_FANS = 2;
    
    /**
     * 任务类型
     * 3.好友印象
     */
    public static final int TASK_IMPRESSION = 3;
    
    /**
     * 任务类型
     * 4.邀请好友加入
     */
    public static final int TASK_INVITE_FRIENDS = 4;
    
    /**
     * 任务类型
     * 6.尊贵的客人
     */
    public static final int TASK_HONOR_GUEST = 6;
    
    /**
     * 任务类型
     * 7.好友动态
     */
    public static final int TASK_FRIEND_ACTIVE = 7;
    
    /**
     * 是否到访
     * 1.已访问
     */
    public static final int VISITE_YES = 1;
    
    /**
     * 是否到访
     * 2.未访问
     */
    public static final int VISITE_NO = 2;
    
    /**
     * 动态类型：登陆
     */
    public static final int FEED_TYPE_LOGIN = 1;
    
    /**
     * 动态类型：修改资料
     */
    public static final int FEED_TYPE_UPDATE_INFO = 2;
    
    /**
     * 动态类型：修改相册
     */
    public static final int FEED_TYPE_UPDATE_PHOTO = 3;
    
    /**
     * 动态类型：红娘推荐
     */
    public static final int FEED_TYPE_RECOMMEND = 4;
    
    /**
     * 动态类型：印象维度
     */
    public static final int FEED_TYPE_IMPRESSION = 5;
    
    /**
     * 状态：正常
     */
    public static final int STATUS_ACTIVE = 1;
    
    /**
     * 状态：邀请
     */
    public static final int STATUS_INVITED = 3;
    
    /**
     * 状态：注册
     */
    public static final int STATUS_REGISTER = 2;
    
    /**
     * 状态：停用
     */
    public static final int STATUS_INACTIVE = 3;
}
