/*
 * Collects the names the SDK uses to talk to its web API: endpoint addresses, request parameter
 * names and a few fixed values. Most endpoints are built by appending a path to BASE_URL, paid
 * ones to PAID_PATH and upload ones to BASE_COLLECTOR_URL, while a few, such as the token,
 * collector, advert and version endpoints, are written out in full. The nested classes only group
 * related integer codes. Every field is a static constant, so nothing here holds state or needs
 * calls in any order.
 */
package com.ximalaya.ting.android.opensdk.constants;

/**
 * 接口常量
 * 
 */
public class DTransferConstants {

	/**
	 * Inner classes here hold only static constants, so their fields are read as
	 * DTransferConstants.EnvironmentId.ONLINE without any instance; the environment codes are
	 * distinct powers of two.
	 */
	public class EnvironmentId {
		public static final int ONLINE = 1;
		public static final int DEVELOP = 2;
		public static final int TEST = 4;
	}
	
	/**
	 * Days count from SUNDAY = 0 to SATURDAY = 6, one lower than java.util.Calendar's DAY_OF_WEEK,
	 * which runs from 1 to 7; a Calendar value such as 2 for Monday maps to MONDAY by subtracting
	 * one.
	 */
	public class WeekDay{
		public static final int SUNDAY=0;
		public static final int MONDAY=1;
		public static final int TUESDAY=2;
		public static final int WEDNESDAY=3;
		public static final int THURSDAY=4;
		public static final int FRIDAY=5;
		public static final int SATURDAY=6;
	}
	/**
	 * Short type names rather than addresses; nothing here appends them to a base URL.
	 */
	public static final String SCHEDULE = "schedule";
	public static final String PROGRAM = "program";
	public static final String CHANNEL = "channel";
	
	/**
	 * Compile-time constant that is inlined into the code that reads it, so changing it needs that
	 * code rebuilt.
	 */
	public static final boolean IS_ONLINE_EVN = true;
	public static final int NO_AUTHORIZED_CODE=726;
	public static final int DEFAULT_PAGE_SIZE = 20;
	
	/**
	 * Private base for the paid endpoints; its text equals BASE_URL followed by /open_pay, the
	 * same prefix that SEARCH_PAID_ALBUMS and the other /open_pay constants build from BASE_URL.
	 */
	private static final String PAID_PATH = "http://api.ximalaya.com/openapi-gateway-app/open_pay";

	/**
	 * Concatenations with this constant are constant expressions, so each derived address is
	 * folded at compile time and copied into the code that uses it; changing the base means
	 * rebuilding that code, not just this class.
	 */
	public static final String BASE_URL = "http://api.ximalaya.com/openapi-gateway-app";
	public static final String XDCS_ONLINE = "http://xdcs-collector.ximalaya.com/api/v1/realtime";
    /**
     * Base for the upload endpoints below; for example TRACK_SINGLE_RECORD becomes this base plus
     * /track_single_record. Single and batch variants exist for both track and live records.
     */
    public static final String BASE_COLLECTOR_URL = "http://api.ximalaya.com/openapi-collector-app";
    public static final String TRACK_SINGLE_RECORD = BASE_COLLECTOR_URL + "/track_single_record";
    public static final String TRACK_BATCH_RECORDS = BASE_COLLECTOR_URL + "/track_batch_records";
    public static final String LIVE_SINGLE_RECORD = BASE_COLLECTOR_URL + "/live_single_record";
    public static final String LIVE_BATCH_RECORDS = BASE_COLLECTOR_URL + "/live_batch_records";
	/**
	 * The offline collector has a separate test host; nothing in this class selects between the
	 * two.
	 */
	public static final String XDCS_OFFLINE = "http://xdcs-collector.ximalaya.com/api/v1/offline";
	public static final String XDCS_OFFLINE_TEST = "http://xdcs-collector.test.ximalaya.com/api/v1/offline";

	public static final String XDCS_STATISTICS = "http://xdcs-collector.ximalaya.com/api/v1/statistics";
    /**
     * Token and one-time-password endpoints use https on their own paths and are not built from
     * BASE_URL.
     */
    public static final String ACCESS_TOKEN_URL = "https://api.ximalaya.com/oauth2/access_token";
    public static final String SECURE_ACCESS_TOKEN_URL = "https://api.ximalaya.com/oauth2/secure_access_token";
    public static final String GENERATE_OTP_URL = "https://api.ximalaya.com/openapi-platformcoorp-authenticate-app/platformcoorp/generate_otp";
    public static final String CATEGORYLIST_URL = BASE_URL + "/categories/list";
    public static final String TAGLIST_URL = BASE_URL + "/tags/list";
    /**
     * Versioned endpoints insert /v2 right after the base, so TAGLIST_URL_V2 differs from
     * TAGLIST_URL only by that segment.
     */
    public static final String TAGLIST_URL_V2 = BASE_URL + "/v2/tags/list";
    public static final String ALBUMS_LIST = BASE_URL + "/albums/list";
    public static final String RADIO_CATEGORE = BASE_URL + "/live/radio_categories";
    public static final String GET_RADIOS_BY_CATEGORE = BASE_URL + "/live/get_radios_by_category";
    public static final String GET_RADIOS_BY_CITY = BASE_URL + "/live/get_radios_by_city";
    public static final String HOTALBUMSLIST_URL = BASE_URL + "/albums/hot";
    public static final String TRACKLIST_URL = BASE_URL + "/albums/browse";
    public static final String SEARCH_ALL_URL = BASE_URL + "/search/all";
    public static final String SEARCH_ALBUMLIST_URL = BASE_URL + "/search/albums";
    public static final String SEARCH_TRACKLIST_URL = BASE_URL + "/search/tracks";
    public static final String SEARCH_CUSTOMIZED_TRACKS = BASE_URL + "/customized/search_tracks";
    public static final String SEARCH_RADIOLIST_URL = BASE_URL + "/search/radios";
    public static final String SEARCH_ANNOUNCERS_URL = BASE_URL + "/search/announcers";
    public static final String SEARCH_HOT_WORDS_URL = BASE_URL + "/search/hot_words";
    public static final String SEARCH_SUGGEST_WORDS_URL = BASE_URL + "/search/suggest_words";

    
    /**
     * Rank endpoints are split between /ranks for lists and /banners for rank banners.
     */
    public static final String RANK_ALBUMLIST_URL = BASE_URL + "/ranks/albums";
    public static final String RANKLIST_URL = BASE_URL + "/ranks/index_list";
	public static final String RANK_BANNERLIST_URL = BASE_URL + "/banners/rank_banners";
    public static final String DISCOVERY_BANNERLIST_URL = BASE_URL + "/banners/discovery_banners";
	public static final String CATEGORY_BANNERLIST_URL = BASE_URL + "/banners/category_banners";
	public static final String BANNERS_GET_CONTENT_LIST = BASE_URL + "/banners/get_content_list";
    public static final String METADATA_LIST_URL = BASE_URL + "/metadata/list";
    public static final String LIVE_PROGRAMLIST_URL = BASE_URL + "/live/get_playing_program";
    public static final String LIVE_SCHEDULELIST_URL = BASE_URL + "/live/schedules";
    public static final String LIVE_CITYS_URL = BASE_URL + "/live/cities";
    public static final String LIVE_PROVINCELIST_URL = BASE_URL + "/live/provinces";
    public static final String LIVE_RADIOLIST_URL = BASE_URL + "/live/radios";
    public static final String LIVE_GET_RADIOS_BY_IDS= BASE_URL + "/live/get_radios_by_ids";
    public static final String UPDATE_BATCH_URL = BASE_URL + "/albums/get_update_batch";
    public static final String METADATA_ALBUMS_URL = BASE_URL + "/metadata/albums";
    public static final String BATCH_ALBUMLIST_URL = BASE_URL + "/albums/get_batch";
    public static final String BATCH_ANNOUNCERS_URL = BASE_URL + "/announcers/get_batch";
    public static final String BATCH_TRACKLIST_URL = BASE_URL + "/tracks/get_batch";
    /**
     * The album-keyed variant sits under /albums while the track-keyed one below sits under
     * /tracks.
     */
    public static final String RELATIVE_ALBUMLIST_URL = BASE_URL + "/albums/relative_album";
	/**
	 * 以trackId为关键字的相关推荐专辑列表
	 */
	public static final String RELATIVE_ALBUMLIST_USE_TRACKID_URL = BASE_URL + "/tracks/relative_album";
    public static final String RANKS_RADIOLIST_URL = BASE_URL + "/ranks/radios";
	public static final String RANK_TRACKLIST_URL = BASE_URL + "/ranks/tracks";
	public static final String TRACKHOTLIST_URL = BASE_URL + "/tracks/hot";
	public static final String CUSTOMIZED_CATEGORYLIST_URL = BASE_URL + "/customized/categories";
	public static final String CUSTOMIZED_TRACKLIST_URL = BASE_URL + "/customized/tracks";
	public static final String LAST_PLAY_TRACKLIST_URL = BASE_URL + "/tracks/get_last_play_tracks";
	
	/**
	 * 推荐专辑列表
	 */
	public static final String ALBUM_GUESS_LIKE = BASE_URL + "/albums/guess_like";
	/**
	 * 获取专辑创始人的列表
	 */
	public static final String ANNOUNCER_LIST = BASE_URL + "/announcers/list";
	public static final String ANNOUNCER_CATEGORY = BASE_URL + "/announcers/categories";
	
	/**
	 * 主播对应的专辑内容列表
	 */
	public static final String ALBUM_BY_ANNOUNCER = BASE_URL + "/announcers/albums";


	public static final String GET_TRACKS_BY_ANNOUNCER = BASE_URL + "/announcers/tracks";
	
	/**
	 * Unlike the other addresses, these two end with a slash, so a path appended to them must not
	 * start with one, or the result gets a double slash.
	 */
	public static final String GET_ADVERT = "http://adse.ximalaya.com/soundPatch/";
	public static final String PLAY_RECORD = "http://play.ximalaya.com/";
	/**
	 * 在听记录上传
	 */
	public static final String UPLOAD_HISTORY = BASE_URL + "/play_history/upload";
	/**
	 * 在听记录下载
	 */
	public static final String GET_HISTORY_BY_UID = BASE_URL + "/play_history/get_by_uid";
	/**
	 * 批量上传在听记录
	 */
	public static final String BATCH_UPLOAD_HISTORY = BASE_URL + "/play_history/batch_upload";
	/**
	 * 批量删除在听记录
	 */
	public static final String BATCH_DELE_HISTORY = BASE_URL + "/play_history/batch_delete";
	


	/**
	 * First of the paid endpoints built on PAID_PATH rather than BASE_URL.
	 */
	public static final String GET_PAID_TRACK_BY_ALBUM = PAID_PATH + "/browse_paid_album_tracks";
	/**
	 * 根据tag查询付费专辑
	 */
	public static final String GET_PAID_ALBUM_BY_TAG = PAID_PATH + "/paid_albums_by_tag";
	public static final String GET_PAID_RANK = PAID_PATH + "/paid_content_ranks";
	public static final String GET_ALL_PAID_ALBUM = PAID_PATH + "/all_paid_albums";
	public static final String BATCH_GET_PAID_ALBUM = PAID_PATH + "/batch_get_paid_albums";
	public static final String BATCH_GET_PAID_TRACK = PAID_PATH + "/batch_get_paid_tracks";
	public static final String GET_ALBUM_BOUGHT_STATUS = PAID_PATH + "/album_bought_status";
	public static final String GET_TRACK_BOUGHT_STATUS = PAID_PATH + "/track_bought_status";
	public static final String GET_TAGS = PAID_PATH + "/tags";
	
	/**
	 * 推荐精品
	 */
	public static final String RECOMMEND_COLLECT = BASE_URL + "/albums/recommend_collect";
	/**
	 * 热门聚合
	 */
	public static final String HOT_AGGREGATION_URL = BASE_URL + "/albums/hot_aggregation";
	
	/**
	 * 推荐下载
	 */
	public static final String RECOMMEND_DOWNLOAD_URL = BASE_URL + "/albums/recommend_download";
	/**
	 * 往订阅中加入/删除专辑
	 */
	public static final String ADD_OR_DELETE_SUBSCRIBE = BASE_URL + "/subscribe/add_or_delete";
	/**
	 * 根据uid获取专辑列表
	 */
	public static final String GET_ALBUM_BY_UID = BASE_URL + "/subscribe/get_albums_by_uid";
	public static final String BATCH_ADD_SUBSCRIBE = BASE_URL + "/subscribe/batch_add";
	
	
	/**
	 * Record-list key names, plain text rather than addresses.
	 */
	public static final String LIVE_RECORDS = "live_records";
	public static final String TRACK_RECORDS = "track_records";

    public static final String ICON_SET_ID = "icon_set_id";

    public static final String DISPLAY_COUNT = "display_count";
	
	public static final String ALBUMS_LIST_V2 = BASE_URL + "/v2/albums/list";

	public static final String ALL_ALBUMLIST_URL = BASE_URL + "/albums/get_all";

	/**
	 * COLUMAN names are kept as spelled; both endpoints sit under /column.
	 */
	public static final String COLUMAN_DETAIL_URL = BASE_URL + "/column/detail";

	public static final String COLUMANLIST_URL = BASE_URL + "/column/quality_list";
	
	/**
	 * All three id keys share the text ids, so a parameter map keyed by them holds at most one of
	 * them; putting album and track ids in the same map would overwrite one with the other.
	 */
	public static final String ALBUM_IDS = "ids";
	public static final String RADIO_IDS = "ids";
	public static final String TRACK_IDS = "ids";


	/**
	 * The version check endpoint sits outside BASE_URL, directly under the host.
	 */
	public static final String VERSION_REGULAR_REL = "http://api.ximalaya.com/version/get_latest_version";

	/**
	 * Cold boot endpoints; the matching parameter keys are the COLDBOOT_ constants further down.
	 */
	public static final String COLD_BOOT_TAG = BASE_URL + "/coldboot/tags";
	public static final String COLD_BOOT_SUBGENRE= BASE_URL + "/coldboot/sub_genres";
	public static final String COLD_BOOT_GENRE = BASE_URL + "/coldboot/genres";
	public static final String COLD_BOOT_DETAIL = BASE_URL + "/coldboot/detail";
	public static final String COLD_BOOT_SUBMIT_TAG = BASE_URL + "/coldboot/submit_tags";

	/**
	 * 播放信息
	 */
	public static final String PLAY_TRACK_INFO = "https://mpay.ximalaya.com/openapi-payfacade-app/open_pay/get_obfuscated_play_info";
	/**
	 * 播放信息(批量)
	 */
	public static final String BATCH_PLAY_TRACK_INFO = BASE_URL + "/open_pay/batch_get_obfuscated_play_info";

	//专辑栏目相关
	//专辑栏目列表
	public static final String GET_ALBUM_COLUMNS = BASE_URL + "/v2/customized/album_columns";
	//专辑栏目详情
	public static final String GET_ALBUM_COLUMN_DETAIL = BASE_URL + "/v2/customized/album_column_detail";
	//声音栏目相关
	//声音栏目列表
	public static final String GET_TRACK_COLUMNS = BASE_URL + "/v2/customized/track_columns";
	//声音栏目详情
	public static final String GET_TRACK_COLUMN_DETAIL = BASE_URL + "/v2/customized/track_column_detail";

	public static final String SEARCH_PAID_ALBUMS = BASE_URL + "/open_pay/search_paid_albums";

	public static final String SEARCH_PAID_TRACKS = BASE_URL + "/open_pay/search_paid_tracks";
	/**
	 * 获取用户已经购买的专辑列表
	 */
	public static final String GET_BOUGHT_ALBUMS = BASE_URL + "/open_pay/get_bought_albums";
	/**
	 * 排行专辑
	 */
	public static final String GET_RANK_ALBUMS = BASE_URL + "/open_pay/rank_albums";

	/*API参数*/
	public static final String APPKEY 
			= "app_key";
	/**
	 * Each parameter constant holds the exact key text, which often differs from its constant
	 * name: APPSECRET is app_secret and PAGE_SIZE is count.
	 */
	public static final String APPSECRET 
			= "app_secret";
	public static final String TOKEN_TYPE = 
			"token_type";
	public static final String ACCESS_TOKEN 
			= "access_token";
	public static final String REFRESH_TOKEN 
			= "refresh_token";
	public static final String EXPIRES_IN 
			= "expires_in";
	public static final String SDK_VERSION 
			= "sdk_version";
	/**
	 * A value, not a key: the version string sent under SDK_VERSION.
	 */
	public static final String SDK_VERSION_VALUE 
			= "v5.1.0";
	public static final String PACKID = 
			"pack_id";
	public static final String CITY_CODE =
			"city_code";
	public static final String PROGRAM_ID = 
			"program_id";
	public static final String PROGRAM_SCHEDULE_ID = 
			"program_schedule_id";
	public static final String ID = 
			"id";
	public static final String UID = 
			"uid";
	public static final String TYPE = 
			"type";
	/**
	 * Two spellings exist for album and track keys: ALBUM_ID and TRACK_ID are snake case, while
	 * ALBUMID and TRACKID are camel case, so they are different keys and not interchangeable.
	 */
	public static final String ALBUM_ID = 
			"album_id";
	/**
	 * 专辑标题
	 */
	public static final String ALBUM_TITLE = "album_title";
	
	public static final String PROVINCE = 
			"province";
	public static final String PROVINCECODE = 
			"province_code";
	public static final String RADIOTYPE = 
			"radio_type";
	public static final String CONTENT_TYPE = 
			"content_type";
	public static final String BANNER_CONTENT_TYPE = 
			"banner_content_type";
	public static final String PAGE = 
			"page";
	public static final String PRE_PAGE = 
			"pre_page";
	/**
	 * Page size travels under the key count, not page_size, next to PAGE for the page number.
	 */
	public static final String PAGE_SIZE = 
			"count";
	public static final String TRACKID = 
			"trackId";
	public static final String ALBUMID = 
			"albumId";
	public static final String SORT = 
			"sort";
	public static final String EP = 
			"ep";
	public static final String OPEN_ID = 
			"open_id";
	public static final String PID = 
			"pid";
	public static final String APP_VERSION = 
			"app_version";
	public static final String API_VERSION = 
			"api_version";
	public static final String DEVICE_ID =
			"device_id";
	public static final String DEVICE_TYPE =
			"device_type";
	public static final String TRACK_ID = 
			"track_id";
	public static final String LIKE_COUNT = 
			"like_count";
	public static final String PLAY_TYPE = "play_type";
	public static final String TOP = "top";
	public static final String TOTAL_PAGE = "total_page";
	public static final String TAG = "tag";
	public static final String CLIENT_OS_TYPE = "client_os_type";
	/**
	 * Integer value kept next to the CLIENT_OS_TYPE key name rather than a key itself.
	 */
	public static final int CLIENT_OS_TYPE_VALUE = 2;
	public static final String COLDBOOT_SUB_GENRE = "coldboot_sub_genre";
	public static final String COLDBOOT_GENRE = "coldboot_genre";
	public static final String COLDBOOT_TAGS = "coldboot_tags";
	public static final String IMEI_ID = "imei_id";
	public static final String IMAGE_SCALE = 
			"image_scale";
	/**
	 * Search text goes under the one-letter key q.
	 */
	public static final String SEARCH_KEY = 
			"q";
	public static final String RADIO =
			"radio";
	public static final String RADIOID = 
			"radio_id";
	public static final String CATEGORY = 
			"category";
	
	public static final String RANK_KEY = "rank_key";
	public static final String CALC_DIMENSION = "calc_dimension";
	
	public static final String SIGNATURE = 
			"sig";
	public static final String ALBUM = 
			"album";
	public static final String TRACK = 
			"track";
	public static final String TRACKHOT = 
			"trackhot";
	public static final String SEARCHALBUM = 
			"searchalbum";
	public static final String SEARCHTRACK = 
			"searchtrack";
	public static final String BATCHALBUM = 
			"batchalbum";
	public static final String BATCHTRACK = 
			"batchtrack";
	public static final String AID = 
			"aid";
	public static final String PLAYED_SECS = 
			"played_secs";
	public static final String DURATION = 
			"duration";
	public static final String FILE_ID = 
			"file_id";
	public static final String SAMPLE_LENGTH = 
			"sample_length";
	public static final String OTP = 
			"otp";
	public static final String METADATA_ATTRIBUTES =
			"metadata_attributes";
/**
 * 栏目id
 */
	public static final String CUSTOMIZED_TRACKLIST_ID = "customized_tracklist_id";
	/**
	 * Unlike the other keys, this one is upper case.
	 */
	public static final String URL =
			"URL";
	public static final String RADIO_COUNT = 
			"radio_count";
	public static final String STARTED_AT = 
			"started_at";
	public static final String WEEKDAY = 
			"weekday";
	public static final String RANK_TYPE = 
			"rank_type";
	public static final String CATEGORY_ID = 
			"category_id";
	public static final String VCATEGORY_ID = 
			"vcategory_id";
	public static final String CATEGORY_NAME = 
			"category_name";
	public static final String TAG_NAME = 
			"tag_name";
	public static final String TRACK_BASE_URL = 
			"track_base_url";
	public static final String RADIO_CATEGORY_ID = 
			"radio_category_id";
	/**
	 * Two endpoints placed among the parameter keys; both are built from BASE_URL like the others.
	 */
	public static final String ALBUM_CATEGORY_RECOMMEND = 
			BASE_URL + "/albums/category_recommend_albums";
	public static final String ALBUM_DISCOVERY_RECOMMEND = 
			BASE_URL + "/albums/discovery_recommend_albums";
	/**
	 * Multi-character separators; neither contains a regular-expression metacharacter, so
	 * String.split with them matches the text literally.
	 */
	public static final String IP_HOST_SEPARATOR = "__#__";
	public static final String URL_SEPARATOR = "__&__";
}
