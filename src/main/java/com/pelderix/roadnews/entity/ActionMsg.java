/*
 * Holds shared constants: integer codes in two groups, 1001–1006 and 2001–2004, and string action
 * names for server requests and KPI reports.
 */
package com.pelderix.roadnews.entity;

public class ActionMsg
{
	/**
	 * The 2001–2004 values do not overlap the 1001–1006 values below, so each value identifies one
	 * constant across both groups.
	 */
	public static final int DELETE_HANDLER_CODE = 2001;
	public static final int CLIP_HANDLER_CODE = 2002;
	public static final int CAMERA_HANDLER_CODE = 2003;
	public static final int COMMENT_HANDLER_CODE = 2004;

	// 图片类型请求码
	public static final int UPDTE_USERNAME_CODE = 1001;
	/**
	 * These values are not declared in numeric order (1001, 1003, 1002, 1005, 1004, 1006), so look
	 * up a code by its value rather than its position.
	 */
	public static final int CLIP_AVATAR_CODE = 1003;
	public static final int PHOTO_PICKED_WITH_DATA = 1002;
	public static final int EDIT_AVATAR_CAMERA_CODE = 1005;
	public static final int EDIT_AVATAR_CODE = 1004;
	public static final int OPEN_CAMERA_CODE = 1006;

	/**
	 * The string values are case-sensitive literals, so anything matched against them must use the
	 * exact spelling.
	 */
	public static final String UploadMedia = "UploadMedia";

	public static final String SIGNUPORLOGIN = "SignUpOrLogin";

	public static final String AddNews = "AddNews";

	public static final String GETNEWS = "GetNews";

	public static final String GETNEWSLIST = "GetNewsList";

	/**
	 * GetNewsList_user and GET_NEWSLIST_USER hold the same string "GetNewsList_user", so the two
	 * constants are interchangeable wherever they are compared.
	 */
	public static final String GetNewsList_user = "GetNewsList_user";

	/**
	 * The constant name differs from its value here: COMMENT holds "AddComment".
	 */
	public static final String COMMENT = "AddComment";

	public static final String ADDCOMMENT_VOICE = "AddComment_voice";

	public static final String DEL_COMMENT = "DelComment";

	public static final String GETCOMMENTLIST = "GetCommentList";

	public static final String NEW_MESSAGE = "NewMessage";

	public static final String DELETE_NEWS = "DelNews";

	public static final String LIKE = "Like";

	public static final String SERVER_ACTION = "ServerAction";
		
	public static final String KPI = "KPI";
	public static final String GETUSERINFO = "GetUserInfo";
	
	public static final String UPDATE_USERINFO="UpdateUserInfo";
	
	public static final String GETVALIDKEY = "GetValidKey";

	public static final String UPDATE_USER_LOCATION = "UpdateUserLocation";
	
	public static final String SHARE_NEWS = "ShareNews";
	
	public static final String ADD_FAVORITES_NEWS = "AddFavoritesNews";
	
	public static final String DEL_FAVORITES_NEWS = "DelFavoritesNews";
	
	public static final String GET_FAVARITES_LIST = "GetFavoritesList";
	
	public static final String GET_STICK_NEWS = "GetStickNews";
	
	public static final String GET_TOP_NEWS = "GetTopNews";
	
	public static final String GET_SUB_COMMENTLIST = "GetSubCommentList";
	
	public static final String GET_BRIEF_COMMENT = "BriefComment";
	
	public static final String GET_SOFA_COMMENT = "SofaCommentMessage";
	
	public static final String GET_RECOMMEND_NEWS = "Recommend";
	
	public static final String GET_MESSAGE_LIST = "GetMessageList";
	
	public static final String GET_MESSAGE_COUNT = "GetMessageCount";
	
	public static final String KPI_CLICKMESSAGE= "KPIClickMessage";
	
	public static final String KPI_APPTIME = "KPIAPPTime";
	
	public static final String REPORT_RPV = "KPIRPV";
	
	/**
	 * Names and values differ here too: GET_NEW_NEWS holds "GetNewsList_split" and GET_OLD_NEWS
	 * holds "GetNewsList_splitold".
	 */
	public static final String GET_NEW_NEWS = "GetNewsList_split";
	
	public static final String GET_OLD_NEWS = "GetNewsList_splitold";
	
	public static final String GET_NEWSLIST_USER = "GetNewsList_user";
	
	public static final String GET_INVITE_LIST  = "GetInviteList";
	
	public static final String INIT_SOCKET  = "InitSocket";
	
	public static final String USER_INVITECODE = "UseInviteCode";
}
