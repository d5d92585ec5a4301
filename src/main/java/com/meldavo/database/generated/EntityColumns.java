/*
 * Holds the column names of a local database as public static String fields. The outer class
 * declares each distinct name once. Each nested class, one per entity, re-exposes the subset that
 * entity uses by assigning from the outer field. Each nested class is initialized on its first
 * use, and its first initializer reads an outer field, so EntityColumns is already initialized and
 * that value is set. Each nested field is then a separate variable holding the same String. None
 * of the fields is final, so none is a constant expression.
 */
package com.meldavo.database.generated;

/**
 * Every member is static, so nothing here needs an instance. The outer fields are assigned in
 * textual order when this class initializes, while a nested class reads them only when it
 * initializes. Because the fields are not final, they cannot be used as switch case labels or
 * annotation values; code must compare them with equals or pass them as strings.
 */
public class EntityColumns {
	/**
	 * Most nested classes copy "_id" first, but EDGE, SOCIAL_MEDIA, VERSION and ANDROID_METADATA
	 * declare no _ID. Code that expects "_id" on every entity would not find it in those four.
	 */
	public static String _ID = "_id";
	/**
	 * Only EVENT copies this name, next to its two epoch time columns.
	 */
	public static String TIME_ZONE = "time_zone";
	
	public static String TITLE = "title";
	public static String DESCRIPTION = "description";
	public static String LANGUAGE = "language";
	public static String NAME = "name";
	public static String SHORT_NAME = "short_name";
	/**
	 * Every nested class copies this except ANDROID_METADATA, MAP_ANNOTATION, MODERATOR and
	 * VERSION. Of those, MAP_ANNOTATION and MODERATOR carry other reference columns, such as
	 * CONTENTUUID or SESSIONUUID.
	 */
	public static String UUID = "uuid";
	public static String TYPE = "type";
	public static String FILE = "file";
	/**
	 * This name ("filetype") and FILE_TYPE ("file_type") are different column names to SQL.
	 * DOCUMENT copies this one and EVENT_NEWS_ENCLOSURES copies FILE_TYPE, so a query must use the
	 * spelling of the table it reads.
	 */
	public static String FILETYPE = "filetype";
	/**
	 * Only PERSON copies "ismoderator".
	 */
	public static String ISMODERATOR = "ismoderator";
	/**
	 * SOCIAL_MEDIA copies this "itemorder", while MORE_TAB copies ITEM_ORDER ("item_order").
	 * Swapping them would name a column the other table does not have.
	 */
	public static String ITEMORDER = "itemorder";
	public static String MEGLINK = "meglink";
	
	/**
	 * BOOTHS and PRODUCTS are copied only by PRODUCT_CATEGORY.
	 */
	public static String BOOTHS = "booths";
	public static String CATEGORY = "category";
	public static String EXTERNAL_ID = "external_id";
	/**
	 * FIRST_LETTER is shared by eight classes: BOOTH, BRAND, DOCUMENT, LOCATION, PERSON, PRODUCT,
	 * PRODUCT_CATEGORY and SESSION.
	 */
	public static String FIRST_LETTER = "first_letter";
	public static String FIRST_PRODUCT_CATEGORY = "first_product_category";
	public static String MEG_BASIC_DETAIL_IMAGE = "meg_basic_detail_image";
	public static String PRODUCTCATEGORIES = "productcategories";
	public static String PRODUCTS = "products";
	/**
	 * SHARING_CONTENT appears in BOOTH, PRODUCT and SESSION only.
	 */
	public static String SHARING_CONTENT = "sharing_content";
	
	/**
	 * IS_NEW and PREMIUM are copied only by PRODUCT.
	 */
	public static String IS_NEW = "is_new";
	public static String PREMIUM = "premium";
	
	/**
	 * Thirteen nested classes copy "access". ANNOTATION, EVENT, TRACK, EDGE, MAP_ANNOTATION,
	 * MODERATOR, CONTACT_DETAIL and the two news classes do not.
	 */
	public static String ACCESS = "access";
	public static String CONTACT_DETAILS = "contact_details";
	public static String COMPANY = "company";
	/**
	 * FIRST_NAME, LAST_NAME and FULL_NAME are copied only by PERSON. POSITION and COMPANY go there
	 * too.
	 */
	public static String FIRST_NAME = "first_name";
	public static String LAST_NAME = "last_name";
	public static String FULL_NAME = "full_name";
	public static String POSITION = "position";

	/**
	 * The only column of ANDROID_METADATA.
	 */
	public static String LOCALE = "locale";
	
	/**
	 * MAPFLOOR is copied only by LOCATION, alongside FLOOR_LABEL.
	 */
	public static String MAPFLOOR = "mapfloor";
	/**
	 * The four raw geometry names are copied only by MAP_ANNOTATION. NODE uses X and Y instead.
	 */
	public static String RAWX = "rawx";
	public static String RAWY = "rawy";
	public static String RAWWIDTH = "rawwidth";
	public static String RAWHEIGHT = "rawheight";
	public static String CONTENTUUID = "contentuuid";
	public static String BOOTHUUID = "boothuuid";
	/**
	 * "locationuuid" here and LOCATION_UUID ("location_uuid") are distinct names. MAP_ANNOTATION
	 * uses this one and NODE uses the underscored one.
	 */
	public static String LOCATIONUUID = "locationuuid";
	public static String MAP_UUID = "map_uuid";
	
	/**
	 * EXHIBITOR and EXHIBITOR_UUID are copied together by BRAND, PERSON, PRODUCT, PRODUCT_CATEGORY
	 * and SESSION; no class takes one without the other.
	 */
	public static String EXHIBITOR = "exhibitor";
	public static String EXHIBITOR_UUID = "exhibitor_uuid";
	public static String LOCATION_UUID = "location_uuid";
	
	/**
	 * NODE_A, NODE_B and DISTANCE are copied only by EDGE.
	 */
	public static String NODE_A = "node_a";
	
	public static String NODE_B = "node_b";
	public static String DISTANCE = "distance";
	
	/**
	 * X, Y and NODE_TYPE belong to NODE. LABEL is also copied by ANNOTATION.
	 */
	public static String X = "x";
	public static String Y = "y";
	public static String NODE_TYPE = "node_type";
	public static String LABEL = "label";
	
	/**
	 * LOWER and UPPER, with their _SHORT forms, are copied only by LOCATION.
	 */
	public static String LOWER = "lower";
	public static String UPPER = "upper";
	
	/**
	 * Copied by both BOOTH and BOOTH_LOCATION.
	 */
	public static String BOOTH_NUMBER = "booth_number";
	/**
	 * Code outside this class reads "booth" through BOOTH_LOCATION.BOOTH or PRODUCT.BOOTH.
	 */
	private static String BOOTH = "booth";
	public static String ITEM_ORDER = "item_order";
	public static String CONTACT_PERSON = "contact_person";
	/**
	 * TITLE_SECONDARY is copied only by PRODUCT, which also takes DESCRIPTION_SECONDARY.
	 */
	public static String TITLE_SECONDARY = "title_secondary";
	/**
	 * DETAIL_TITLE and DISPLAY_AS_MAP are copied only by LOCATION.
	 */
	public static String DETAIL_TITLE = "detail_title";
	public static String TRACK_TITLE = "track_title";
	/**
	 * BOOTH, BRAND, PRODUCT and SESSION each copy LOCATION_TITLE right after their LOCATION copy.
	 */
	public static String LOCATION_TITLE = "location_title";
	public static String DISPLAY_AS_MAP = "display_as_map";
	/**
	 * CLICKABLE is copied only by ANNOTATION.
	 */
	public static String CLICKABLE = "clickable";
	
	/**
	 * MY_PLAN appears in BOOTH, BRAND, DOCUMENT, PERSON, PRODUCT and SESSION.
	 */
	public static String MY_PLAN = "my_plan";
	
	/**
	 * BOOTH and SESSION copy TRACK_UUID together with TRACK_TITLE.
	 */
	public static String TRACK_UUID = "track_uuid";
	/**
	 * The nested class LOCATION below shares this name. A field wins over a member type in a
	 * qualified name, so this field is private: outside this class EntityColumns.LOCATION.UUID
	 * then reaches the nested class, and the column name is read from a nested copy such as
	 * BOOTH_LOCATION.LOCATION. The same holds for ANNOTATION, BOOTH, EVENT, MODERATOR and PERSON;
	 * VERSION stays public, as its nested class is only reached by import.
	 */
	private static String LOCATION = "location";
	/**
	 * LOCATION and PRODUCT_CATEGORY copy "parent_uuid", but SESSION copies PARENT ("parent")
	 * instead. The two are not interchangeable in a query.
	 */
	public static String PARENT_UUID = "parent_uuid";
	/**
	 * BRANDS is copied only by BOOTH.
	 */
	public static String BRANDS = "brands";
	public static String LANGUAGE_SECONDARY = "language_secondary";
	
	/**
	 * RECOMMENDED appears in BOOTH, DOCUMENT, PRODUCT and SESSION. RECOMMENDATION_PRIORITY appears
	 * only in BOOTH.
	 */
	public static String RECOMMENDED = "recommended";
	public static String RECOMMENDATION_PRIORITY = "recommendation_priority";
	public static String TRACK_ORDER = "track_order";
	/**
	 * ENTITY_TYPE is copied only by LISTS.
	 */
	public static String ENTITY_TYPE = "entity_type";
	/**
	 * ANNOTATION_UUID is copied only by NODE.
	 */
	public static String ANNOTATION_UUID = "annotation_uuid";
	public static String TOP_SPONSOR = "top_sponsor";
	
	/**
	 * SESSION_ORDER and RANK are copied only by SESSION.
	 */
	public static String SESSION_ORDER = "session_order";
	/**
	 * Code outside this class reads "moderator" through SESSION.MODERATOR, the only nested copy.
	 * The nested MODERATOR class has no field of that name.
	 */
	private static String MODERATOR = "moderator";
	/**
	 * X_NORMALIZED and Y_NORMALIZED sit in NODE next to the plain X and Y.
	 */
	public static String X_NORMALIZED = "x_normalized";
	public static String Y_NORMALIZED = "y_normalized";
	/**
	 * CENTROID is copied only by ANNOTATION, which pairs it with CENTROID_NORMALIZED.
	 */
	public static String CENTROID = "centroid";
	
	/**
	 * Each day or time name has an _EPOCH twin, giving four pairs. SESSION copies all eight names,
	 * while EVENT copies only START_TIME_EPOCH and END_TIME_EPOCH.
	 */
	public static String START_DAY_EPOCH = "start_day_epoch";
	public static String START_DAY = "start_day";
	public static String START_TIME_EPOCH = "start_time_epoch";
	public static String START_TIME = "start_time";
	public static String END_DAY_EPOCH = "end_day_epoch";
	public static String END_DAY = "end_day";
	public static String END_TIME_EPOCH = "end_time_epoch";
	public static String END_TIME = "end_time";
	/**
	 * DOCUMENT_OVERVIEW, DOCUMENT_TIPS, SESSION_TIPS and BOOTH_TIPS are all copied only by EVENT.
	 */
	public static String DOCUMENT_OVERVIEW = "document_overview";
	public static String DOCUMENT_TIPS = "document_tips";
	/**
	 * Copied only by EVENT_NEWS_ENCLOSURES.
	 */
	public static String EVENT_NEWS_UUID = "event_news_uuid";
	/**
	 * ENCLOSURE_URL, DISPLAYDATE and PUB_DATE are copied only by EVENT_NEWS.
	 */
	public static String ENCLOSURE_URL = "enclosure_url";
	public static String DISPLAYDATE = "displaydate";
	public static String PUB_DATE = "pub_date";
	/**
	 * IMAGE is copied by EVENT and SOCIAL_MEDIA, each together with IMAGE_FULL_URL.
	 */
	public static String IMAGE = "image";
	public static String LINK = "link";
	public static String PARENT = "parent";
	/**
	 * Code outside this class reads "event" through one of the five copies: MORE_TAB, PRODUCT,
	 * PRODUCT_CATEGORY, SOCIAL_MEDIA or TRACK.
	 */
	private static String EVENT = "event";
	
	public static String RANK = "rank";
	public static String DESCRIPTION_SECONDARY = "description_secondary";
	/**
	 * PEOPLE is copied only by EVENT. PEOPLE_TITLES goes to BOOTH and SESSION, and
	 * MODERATOR_TITLES only to SESSION.
	 */
	public static String PEOPLE = "people";
	public static String PEOPLE_TITLES = "people_titles";
	public static String MODERATOR_TITLES = "moderator_titles";
	public static String SESSION_TIPS = "session_tips";
	public static String BOOTH_TIPS = "booth_tips";
	/**
	 * SPONSORED_BY, RECURRING_SESSION and PREVIEW_SESSION are copied only by SESSION.
	 */
	public static String SPONSORED_BY = "sponsored_by";
	public static String DOCUMENTS = "documents";
	public static String RECURRING_SESSION = "recurring_session";
	public static String PREVIEW_SESSION = "preview_session";
	/**
	 * Most classes with rows copy only ROW_TOP and ROW_BOTTOM. LOCATION is the only one that also
	 * copies ROW_MIDDLE.
	 */
	public static String ROW_TOP = "row_top";
	public static String ROW_MIDDLE = "row_middle";
	public static String ROW_BOTTOM = "row_bottom";
	/**
	 * SHORT_TITLE and COLOR are copied only by TRACK.
	 */
	public static String SHORT_TITLE = "short_title";
	public static String COLOR = "color";
	
	/**
	 * These three file columns are copied only by EVENT_NEWS_ENCLOSURES.
	 */
	public static String FILE_URL = "file_url";
	public static String FILE_TYPE = "file_type";
	public static String FILE_SIZE = "file_size";
	/**
	 * DETAIL_IMAGE is copied only by PRODUCT, which pairs it with DETAIL_IMAGE_FULL_URL.
	 */
	public static String DETAIL_IMAGE = "detail_image";
	
	/**
	 * CONTACT_DETAIL copies all seven of these. MORE_TAB reuses PHONE, EMAIL and WEBSITE.
	 */
	public static String ADDRESS = "address";
	public static String CITY = "city";
	public static String COUNTRY = "country";
	public static String EMAIL = "email";
	public static String PHONE = "phone";
	public static String WEBSITE = "website";
	public static String ZIP = "zip";
	
	/**
	 * Code outside this class reads "person" through MODERATOR.PERSON, the only nested copy.
	 */
	private static String PERSON = "person";
	public static String SESSIONUUID = "sessionuuid";
	
	/**
	 * ICON and VALUE are copied only by MORE_TAB.
	 */
	public static String ICON = "icon";
	public static String VALUE = "value";
	
	/**
	 * EDGES, WEIGHT, SOURCE and DESTINATION are copied only by SHORTEST_PATH.
	 */
	public static String EDGES = "edges";
	public static String WEIGHT = "weight";
	public static String SOURCE = "source";
	public static String DESTINATION = "destination";
	
	/**
	 * SESSION copies both SESSION_TYPE and the shared TYPE. These are two separate columns.
	 */
	public static String SESSION_TYPE = "session_type";
	/**
	 * READ is copied only by EVENT_NEWS.
	 */
	public static String READ = "read";
	
	/**
	 * "image_url" is a distinct name from IMAGE_FULL_URL ("image_full_url"). EVENT_NEWS uses this
	 * one, and EVENT and SOCIAL_MEDIA use the other.
	 */
	public static String IMAGE_URL = "image_url";
	public static String SUMMARY = "summary";
	/**
	 * TIMESTAMP appears in BOOTH, DOCUMENT, PERSON, PRODUCT and SESSION.
	 */
	public static String TIMESTAMP = "timestamp";
	/**
	 * DISPLAYFILTER is copied only by DOCUMENT.
	 */
	public static String DISPLAYFILTER = "displayfilter";
	/**
	 * QUESTION_LINK, STREAMING_LINK and VOTING_LINK go only to SESSION. SURVEY_LINK and
	 * RATING_LINK go to both PERSON and SESSION.
	 */
	public static String QUESTION_LINK = "question_link";
	public static String STREAMING_LINK = "streaming_link";
	public static String SURVEY_LINK = "survey_link";
	/**
	 * Each image name is the base for derived names built by appending a suffix. For example,
	 * "meg_table_image" gives "meg_table_image_full_url" and "meg_table_image_file_size".
	 */
	public static String MEG_DETAIL_IMAGE = "meg_detail_image";
	public static String RATING_LINK = "rating_link";
	public static String VOTING_LINK = "voting_link";
	public static String ICON_URL = "icon_url";
	public static String IMAGE_FULL_URL = "image_full_url";
	public static String MEG_DEFAULT_IMAGE = "meg_default_image";
	public static String MEG_THUMB_IMAGE = "meg_thumb_image";
	public static String MEG_HORIZONTAL_IMAGE = "meg_horizontal_image";
	public static String MEG_FULL_IMAGE = "meg_full_image";
	public static String MEG_TABLE_IMAGE = "meg_table_image";
	
	/**
	 * DOCUMENT copies FILE_FULL_URL together with FILE, following the same _full_url suffix rule.
	 */
	public static String FILE_FULL_URL = "file_full_url";
	/**
	 * The five _FILE_SIZE names are copied only by BRAND.
	 */
	public static String MEG_BASIC_DETAIL_IMAGE_FILE_SIZE = "meg_basic_detail_image_file_size";
	public static String MEG_DEFAULT_IMAGE_FILE_SIZE = "meg_default_image_file_size";
	public static String MEG_THUMB_IMAGE_FILE_SIZE = "meg_thumb_image_file_size";
	public static String MEG_HORIZONTAL_IMAGE_FILE_SIZE = "meg_horizontal_image_file_size";
	public static String MEG_TABLE_IMAGE_FILE_SIZE = "meg_table_image_file_size";
	
	/**
	 * MEG_BB10_IMAGE and its derived names are copied only by LOCATION.
	 */
	public static String MEG_BB10_IMAGE = "meg_bb10_image";
	public static String MEG_BB10_IMAGE_FULL_URL = "meg_bb10_image_full_url";
	public static String MEG_BASIC_DETAIL_IMAGE_FULL_URL = "meg_basic_detail_image_full_url";
	public static String MEG_DETAIL_IMAGE_FULL_URL = "meg_detail_image_full_url";
	public static String MEG_TABLE_IMAGE_FULL_URL = "meg_table_image_full_url";
	public static String MEG_HORIZONTAL_IMAGE_FULL_URL = "meg_horizontal_image_full_url";
	public static String MEG_THUMB_IMAGE_FULL_URL = "meg_thumb_image_full_url";
	public static String MEG_DEFAULT_IMAGE_FULL_URL = "meg_default_image_full_url";
	public static String MEG_FULL_IMAGE_FULL_URL = "meg_full_image_full_url";
	/**
	 * The nine styling names cover three states (default, highlighted, selected) times three
	 * properties (background color, border color, border width), so 3 × 3 = 9. All nine are copied
	 * only by LOCATION.
	 */
	public static String DEFAULT_BACKGROUND_COLOR_RGBA = "default_background_color_rgba";
	public static String DEFAULT_BORDER_COLOR_RGBA = "default_border_color_rgba";
	public static String DEFAULT_BORDER_WIDTH = "default_border_width";
	public static String DEFAULT_HIGHLIGHTED_BACKGROUND_COLOR_RGBA = "default_highlighted_background_color_rgba";
	public static String DEFAULT_HIGHLIGHTED_BORDER_COLOR_RGBA = "default_highlighted_border_color_rgba";
	public static String DEFAULT_HIGHLIGHTED_BORDER_WIDTH = "default_highlighted_border_width";
	public static String DEFAULT_SELECTED_BACKGROUND_COLOR_RGBA = "default_selected_background_color_rgba";
	public static String DEFAULT_SELECTED_BORDER_COLOR_RGBA = "default_selected_border_color_rgba";
	public static String DEFAULT_SELECTED_BORDER_WIDTH = "default_selected_border_width";
	/**
	 * BOUNDING_BOX goes to ANNOTATION and LOCATION. BOUNDING_BOX_NORMALIZED goes only to
	 * ANNOTATION.
	 */
	public static String BOUNDING_BOX = "bounding_box";
	/**
	 * MAP_URL and MAP_ORIGINAL each have a _FULL_URL form. MAP_ORIGINAL_FULL_URL also has the
	 * _BINARY form below.
	 */
	public static String MAP_URL = "map_url";
	public static String MAP_ORIGINAL = "map_original";
	public static String MAP_URL_FULL_URL = "map_url_full_url";
	public static String MAP_ORIGINAL_FULL_URL = "map_original_full_url";
	public static String LOWER_SHORT = "lower_short";
	public static String FLOOR_LABEL = "floor_label";
	public static String UPPER_SHORT = "upper_short";
	/**
	 * MAP_HEIGHT and MAP_WIDTH are copied only by LOCATION.
	 */
	public static String MAP_HEIGHT = "map_height";
	public static String MAP_WIDTH = "map_width";
	/**
	 * MAP_LOCATION is copied only by ANNOTATION.
	 */
	public static String MAP_LOCATION = "map_location";
	/**
	 * Code outside this class reads "annotation" through BOOTH_LOCATION.ANNOTATION or
	 * LOCATION.ANNOTATION.
	 */
	private static String ANNOTATION = "annotation";
	public static String CENTROID_NORMALIZED = "centroid_normalized";
	/**
	 * SVG_PATH and its _NORMALIZED twin are copied only by ANNOTATION.
	 */
	public static String SVG_PATH = "svg_path";
	public static String BOUNDING_BOX_NORMALIZED = "bounding_box_normalized";
	public static String SVG_PATH_NORMALIZED = "svg_path_normalized";
	/**
	 * The _BINARY suffix extends a _full_url name again, for example "map_original_full_url" +
	 * "_binary". Both such names are copied only by LOCATION.
	 */
	public static String MAP_ORIGINAL_FULL_URL_BINARY = "map_original_full_url_binary";
	public static String MEG_BB10_IMAGE_FULL_URL_BINARY = "meg_bb10_image_full_url_binary";
	public static String DETAIL_IMAGE_FULL_URL = "detail_image_full_url";
	/**
	 * HIGHLIGHT_ON_MAPS is copied only by LOCATION's neighbour LISTS, and by no other class.
	 */
	public static String HIGHLIGHT_ON_MAPS = "highlight_on_maps";
	/**
	 * The three PORTRAIT names are copied only by BOOTH.
	 */
	public static String PORTRAIT_IMAGE_FULL_URL = "portrait_image_full_url";
	
	public static String PORTRAIT_SUMMARY = "portrait_summary";
	public static String PORTRAIT_TEXT = "portrait_text";
	
	/**
	 * ITEMS is copied only by LISTS.
	 */
	public static String ITEMS = "items";
	
	/**
	 * The KM names are split between two classes. EVENT takes KM_JAHR and KM_VERANSTALTUNGSNUMMER,
	 * and SESSION takes KM_ART, KM_DOZENT and KM_THEMENSCHWERPUNKT.
	 */
	public static String KM_ART = "km_art";
	public static String KM_DOZENT = "km_dozent";
	public static String KM_JAHR = "km_jahr";
	public static String KM_THEMENSCHWERPUNKT = "km_themenschwerpunkt";
	public static String KM_VERANSTALTUNGSNUMMER = "km_veranstaltungsnummer";
	
	/**
	 * VERSION.VERSION is assigned from this field, so both hold "version".
	 */
	public static String VERSION = "version";
	
	/**
	 * The only nested class with neither _ID nor UUID; it exposes a single column.
	 */
	public static class ANDROID_METADATA {
		public static String LOCALE = EntityColumns.LOCALE;
	}

	/**
	 * Reach these fields as EntityColumns.ANNOTATION.X: the String field of that name is private.
	 */
	public static class ANNOTATION {

		/**
		 * These thirteen names include three geometry pairs, each a base name and its _NORMALIZED
		 * twin: centroid, svg path and bounding box.
		 */
		public static String _ID = EntityColumns._ID;
		public static String UUID = EntityColumns.UUID;
		public static String LABEL = EntityColumns.LABEL;

		public static String MAP_LOCATION = EntityColumns.MAP_LOCATION;
		/**
		 * The source field is private. A nested class may read private members of its enclosing
		 * class, which is how this public copy receives "location".
		 */
		public static String LOCATION = EntityColumns.LOCATION;
		public static String CLICKABLE = EntityColumns.CLICKABLE;

		/**
		 * MEGLINK appears in no other class.
		 */
		public static String MEGLINK = EntityColumns.MEGLINK;
		public static String CENTROID = EntityColumns.CENTROID;
		public static String SVG_PATH = EntityColumns.SVG_PATH;

		public static String BOUNDING_BOX = EntityColumns.BOUNDING_BOX;
		public static String CENTROID_NORMALIZED = EntityColumns.CENTROID_NORMALIZED;
		public static String SVG_PATH_NORMALIZED = EntityColumns.SVG_PATH_NORMALIZED;
		public static String BOUNDING_BOX_NORMALIZED = EntityColumns.BOUNDING_BOX_NORMALIZED;
	}

	

	/**
	 * Reach these as EntityColumns.BOOTH.X: the String field of that name is private.
	 */
	public static class BOOTH {

		/**
		 * Images here come as three base names, each with a _FULL_URL twin, and no _FILE_SIZE
		 * column; BRAND is the class that carries file sizes.
		 */
		public static String _ID = EntityColumns._ID;
		public static String UUID = EntityColumns.UUID;
		public static String TITLE = EntityColumns.TITLE;
		public static String ACCESS = EntityColumns.ACCESS;
		public static String DESCRIPTION = EntityColumns.DESCRIPTION;
		public static String CONTACT_PERSON = EntityColumns.CONTACT_PERSON;
		public static String PEOPLE_TITLES = EntityColumns.PEOPLE_TITLES;
		/**
		 * One of the public copies of the private outer LOCATION, so outside code can read
		 * "location" here.
		 */
		public static String LOCATION = EntityColumns.LOCATION;
		public static String LOCATION_TITLE = EntityColumns.LOCATION_TITLE;
		public static String TYPE = EntityColumns.TYPE;
		public static String TRACK_UUID = EntityColumns.TRACK_UUID;
		public static String TRACK_TITLE = EntityColumns.TRACK_TITLE;
		public static String DOCUMENTS = EntityColumns.DOCUMENTS;
		public static String MY_PLAN = EntityColumns.MY_PLAN;
		public static String RECOMMENDED = EntityColumns.RECOMMENDED;
		public static String RECOMMENDATION_PRIORITY = EntityColumns.RECOMMENDATION_PRIORITY;
		public static String BOOTH_NUMBER = EntityColumns.BOOTH_NUMBER;
		public static String TOP_SPONSOR = EntityColumns.TOP_SPONSOR;
		public static String BRANDS = EntityColumns.BRANDS;
		public static String FIRST_LETTER = EntityColumns.FIRST_LETTER;
		/**
		 * Only top and bottom rows appear here. ROW_MIDDLE is exclusive to LOCATION.
		 */
		public static String ROW_TOP = EntityColumns.ROW_TOP;
		public static String ROW_BOTTOM = EntityColumns.ROW_BOTTOM;
		public static String SHARING_CONTENT = EntityColumns.SHARING_CONTENT;
		public static String PRODUCTCATEGORIES = EntityColumns.PRODUCTCATEGORIES;
		public static String FIRST_PRODUCT_CATEGORY = EntityColumns.FIRST_PRODUCT_CATEGORY;
		public static String EXTERNAL_ID = EntityColumns.EXTERNAL_ID;
		public static String TIMESTAMP = EntityColumns.TIMESTAMP;
		public static String MEG_TABLE_IMAGE = EntityColumns.MEG_TABLE_IMAGE;
		public static String MEG_BASIC_DETAIL_IMAGE = EntityColumns.MEG_BASIC_DETAIL_IMAGE;
		public static String MEG_DETAIL_IMAGE = EntityColumns.MEG_DETAIL_IMAGE;

		public static String MEG_TABLE_IMAGE_FULL_URL = EntityColumns.MEG_TABLE_IMAGE_FULL_URL;
		public static String MEG_BASIC_DETAIL_IMAGE_FULL_URL = EntityColumns.MEG_BASIC_DETAIL_IMAGE_FULL_URL;
		public static String MEG_DETAIL_IMAGE_FULL_URL = EntityColumns.MEG_DETAIL_IMAGE_FULL_URL;

		public static String PORTRAIT_IMAGE_FULL_URL = EntityColumns.PORTRAIT_IMAGE_FULL_URL;
		public static String PORTRAIT_SUMMARY = EntityColumns.PORTRAIT_SUMMARY;
		public static String PORTRAIT_TEXT = EntityColumns.PORTRAIT_TEXT;

	}
	
	

	/**
	 * Holds the names of three references, booth, location and annotation, each taken from a
	 * private outer field.
	 */
	public static class BOOTH_LOCATION {

		public static String _ID = EntityColumns._ID;
		public static String UUID = EntityColumns.UUID;
		public static String ACCESS = EntityColumns.ACCESS;
		public static String BOOTH_NUMBER = EntityColumns.BOOTH_NUMBER;
		/**
		 * All three values come from private outer fields. These public copies are one route
		 * outside code has to "location", "booth" and "annotation".
		 */
		public static String LOCATION = EntityColumns.LOCATION;
		public static String BOOTH = EntityColumns.BOOTH;
		public static String ANNOTATION = EntityColumns.ANNOTATION;

	}
	
	

	/**
	 * BRAND is the only class that copies file sizes. Its image names come in five triples of
	 * base, full URL and file size, so 5 × 3 = 15 image names.
	 */
	public static class BRAND {

		public static String _ID = EntityColumns._ID;
		public static String UUID = EntityColumns.UUID;
		public static String NAME = EntityColumns.NAME;
		public static String TITLE = EntityColumns.TITLE;
		public static String ACCESS = EntityColumns.ACCESS;
		public static String FIRST_LETTER = EntityColumns.FIRST_LETTER;
		public static String MY_PLAN = EntityColumns.MY_PLAN;
		public static String EXHIBITOR_UUID = EntityColumns.EXHIBITOR_UUID;
		/**
		 * Copied together with EXHIBITOR_UUID, as in every class that has either.
		 */
		public static String EXHIBITOR = EntityColumns.EXHIBITOR;
		public static String LOCATION = EntityColumns.LOCATION;
		public static String LOCATION_TITLE = EntityColumns.LOCATION_TITLE;

		public static String MEG_DEFAULT_IMAGE = EntityColumns.MEG_DEFAULT_IMAGE;
		public static String MEG_DEFAULT_IMAGE_FULL_URL = EntityColumns.MEG_DEFAULT_IMAGE_FULL_URL;
		public static String MEG_DEFAULT_IMAGE_FILE_SIZE = EntityColumns.MEG_DEFAULT_IMAGE_FILE_SIZE;

		public static String MEG_THUMB_IMAGE = EntityColumns.MEG_THUMB_IMAGE;
		public static String MEG_THUMB_IMAGE_FULL_URL = EntityColumns.MEG_THUMB_IMAGE_FULL_URL;
		public static String MEG_THUMB_IMAGE_FILE_SIZE = EntityColumns.MEG_THUMB_IMAGE_FILE_SIZE;

		public static String MEG_HORIZONTAL_IMAGE = EntityColumns.MEG_HORIZONTAL_IMAGE;
		public static String MEG_HORIZONTAL_IMAGE_FULL_URL = EntityColumns.MEG_HORIZONTAL_IMAGE_FULL_URL;
		public static String MEG_HORIZONTAL_IMAGE_FILE_SIZE = EntityColumns.MEG_HORIZONTAL_IMAGE_FILE_SIZE;

		public static String MEG_TABLE_IMAGE = EntityColumns.MEG_TABLE_IMAGE;
		public static String MEG_TABLE_IMAGE_FULL_URL = EntityColumns.MEG_TABLE_IMAGE_FULL_URL;
		public static String MEG_TABLE_IMAGE_FILE_SIZE = EntityColumns.MEG_TABLE_IMAGE_FILE_SIZE;

		public static String MEG_BASIC_DETAIL_IMAGE = EntityColumns.MEG_BASIC_DETAIL_IMAGE;
		public static String MEG_BASIC_DETAIL_IMAGE_FULL_URL = EntityColumns.MEG_BASIC_DETAIL_IMAGE_FULL_URL;
		public static String MEG_BASIC_DETAIL_IMAGE_FILE_SIZE = EntityColumns.MEG_BASIC_DETAIL_IMAGE_FILE_SIZE;

	}
	

	/**
	 * Holds exactly the seven contact and address names, plus _ID and UUID.
	 */
	public static class CONTACT_DETAIL {

		public static String _ID = EntityColumns._ID;
		public static String UUID = EntityColumns.UUID;
		public static String COUNTRY = EntityColumns.COUNTRY;
		public static String CITY = EntityColumns.CITY;
		public static String ZIP = EntityColumns.ZIP;
		public static String ADDRESS = EntityColumns.ADDRESS;
		public static String WEBSITE = EntityColumns.WEBSITE;
		public static String PHONE = EntityColumns.PHONE;
		public static String EMAIL = EntityColumns.EMAIL;

	}
	

	public static class DOCUMENT {

		public static String _ID = EntityColumns._ID;
		public static String UUID = EntityColumns.UUID;
		public static String TITLE = EntityColumns.TITLE;
		public static String ACCESS = EntityColumns.ACCESS;
		/**
		 * FILE and FILE_FULL_URL follow the base plus _full_url pattern used by the images.
		 */
		public static String FILE = EntityColumns.FILE;
		public static String FILE_FULL_URL = EntityColumns.FILE_FULL_URL;
		public static String DESCRIPTION = EntityColumns.DESCRIPTION;
		/**
		 * Uses the unseparated "filetype", not FILE_TYPE.
		 */
		public static String FILETYPE = EntityColumns.FILETYPE;
		public static String MY_PLAN = EntityColumns.MY_PLAN;
		public static String DISPLAYFILTER = EntityColumns.DISPLAYFILTER;
		public static String RECOMMENDED = EntityColumns.RECOMMENDED;
		public static String FIRST_LETTER = EntityColumns.FIRST_LETTER;
		public static String ROW_TOP = EntityColumns.ROW_TOP;
		public static String ROW_BOTTOM = EntityColumns.ROW_BOTTOM;
		public static String EXTERNAL_ID = EntityColumns.EXTERNAL_ID;
		public static String TIMESTAMP = EntityColumns.TIMESTAMP;
		public static String MEG_TABLE_IMAGE = EntityColumns.MEG_TABLE_IMAGE;
		public static String MEG_TABLE_IMAGE_FULL_URL = EntityColumns.MEG_TABLE_IMAGE_FULL_URL;
		
	}
	

	/**
	 * One of the two nested classes that have UUID but no _ID. Reading its fields yields four
	 * names, starting with "uuid".
	 */
	public static class EDGE {

		public static String UUID = EntityColumns.UUID;
		public static String NODE_A = EntityColumns.NODE_A;
		public static String NODE_B = EntityColumns.NODE_B;
		public static String DISTANCE = EntityColumns.DISTANCE;

	}
	

	/**
	 * Reach these as EntityColumns.EVENT.X: the String field of that name is private.
	 */
	public static class EVENT {

		/**
		 * Times here exist only as the two epoch forms; the day and clock forms are in SESSION.
		 */
		public static String _ID = EntityColumns._ID;
		public static String UUID = EntityColumns.UUID;
		public static String NAME = EntityColumns.NAME;
		public static String SHORT_NAME = EntityColumns.SHORT_NAME;
		public static String LANGUAGE = EntityColumns.LANGUAGE;
		/**
		 * LANGUAGE_SECONDARY is copied only here.
		 */
		public static String LANGUAGE_SECONDARY = EntityColumns.LANGUAGE_SECONDARY;
		public static String START_TIME_EPOCH = EntityColumns.START_TIME_EPOCH;
		public static String END_TIME_EPOCH = EntityColumns.END_TIME_EPOCH;
		public static String TIME_ZONE = EntityColumns.TIME_ZONE;
		public static String DESCRIPTION = EntityColumns.DESCRIPTION;
		/**
		 * A public copy of the private outer LOCATION.
		 */
		public static String LOCATION = EntityColumns.LOCATION;
		public static String DOCUMENT_OVERVIEW = EntityColumns.DOCUMENT_OVERVIEW;
		public static String DOCUMENT_TIPS = EntityColumns.DOCUMENT_TIPS;
		public static String SESSION_TIPS = EntityColumns.SESSION_TIPS;
		public static String BOOTH_TIPS = EntityColumns.BOOTH_TIPS;
		public static String PEOPLE = EntityColumns.PEOPLE;
		/**
		 * IMAGE pairs with IMAGE_FULL_URL below, while the MEG images pair with their own
		 * _FULL_URL names.
		 */
		public static String IMAGE = EntityColumns.IMAGE;
		
		public static String MEG_BASIC_DETAIL_IMAGE = EntityColumns.MEG_BASIC_DETAIL_IMAGE;
		public static String MEG_DETAIL_IMAGE = EntityColumns.MEG_DETAIL_IMAGE;
		public static String MEG_TABLE_IMAGE = EntityColumns.MEG_TABLE_IMAGE;

		public static String IMAGE_FULL_URL = EntityColumns.IMAGE_FULL_URL;
		public static String MEG_BASIC_DETAIL_IMAGE_FULL_URL = EntityColumns.MEG_BASIC_DETAIL_IMAGE_FULL_URL;
		public static String MEG_DETAIL_IMAGE_FULL_URL = EntityColumns.MEG_DETAIL_IMAGE_FULL_URL;
		public static String MEG_TABLE_IMAGE_FULL_URL = EntityColumns.MEG_TABLE_IMAGE_FULL_URL;

		public static String KM_JAHR = EntityColumns.KM_JAHR;
		public static String KM_VERANSTALTUNGSNUMMER = EntityColumns.KM_VERANSTALTUNGSNUMMER;
	}
	

	/**
	 * Uses IMAGE_URL ("image_url"), not IMAGE_FULL_URL.
	 */
	public static class EVENT_NEWS {

		public static String _ID = EntityColumns._ID;
		public static String UUID = EntityColumns.UUID;
		public static String TITLE = EntityColumns.TITLE;
		public static String DESCRIPTION = EntityColumns.DESCRIPTION;
		public static String LINK = EntityColumns.LINK;
		public static String PUB_DATE = EntityColumns.PUB_DATE;
		public static String ENCLOSURE_URL = EntityColumns.ENCLOSURE_URL;
		public static String READ = EntityColumns.READ;
		public static String DISPLAYDATE = EntityColumns.DISPLAYDATE;
		public static String IMAGE_URL = EntityColumns.IMAGE_URL;
		public static String SUMMARY = EntityColumns.SUMMARY;

	}
	

	/**
	 * References its parent news item through EVENT_NEWS_UUID rather than PARENT_UUID.
	 */
	public static class EVENT_NEWS_ENCLOSURES {

		public static String _ID = EntityColumns._ID;
		public static String UUID = EntityColumns.UUID;
		public static String EVENT_NEWS_UUID = EntityColumns.EVENT_NEWS_UUID;
		public static String FILE_URL = EntityColumns.FILE_URL;
		/**
		 * Uses the underscored "file_type", not FILETYPE as DOCUMENT does.
		 */
		public static String FILE_TYPE = EntityColumns.FILE_TYPE;
		public static String FILE_SIZE = EntityColumns.FILE_SIZE;

	}
	

	/**
	 * The only class with ENTITY_TYPE, ITEMS and HIGHLIGHT_ON_MAPS.
	 */
	public static class LISTS {

		public static String _ID = EntityColumns._ID;
		public static String UUID = EntityColumns.UUID;
		public static String TITLE = EntityColumns.TITLE;
		public static String ENTITY_TYPE = EntityColumns.ENTITY_TYPE;
		public static String ACCESS = EntityColumns.ACCESS;
		public static String ITEMS = EntityColumns.ITEMS;
		public static String HIGHLIGHT_ON_MAPS = EntityColumns.HIGHLIGHT_ON_MAPS;

	}
	

	/**
	 * Reach these as EntityColumns.LOCATION.X: the String field of that name is private.
	 */
	public static class LOCATION {

		/**
		 * Carries every map-related name, the nine styling names and both _BINARY names; no other
		 * class has them.
		 */
		public static String _ID = EntityColumns._ID;
		public static String UUID = EntityColumns.UUID;
		public static String ACCESS = EntityColumns.ACCESS;
		public static String UPPER = EntityColumns.UPPER;
		public static String LOWER = EntityColumns.LOWER;
		public static String UPPER_SHORT = EntityColumns.UPPER_SHORT;
		public static String LOWER_SHORT = EntityColumns.LOWER_SHORT;
		/**
		 * The only class that copies ROW_MIDDLE.
		 */
		public static String ROW_TOP = EntityColumns.ROW_TOP;
		public static String ROW_MIDDLE = EntityColumns.ROW_MIDDLE;
		public static String DETAIL_TITLE = EntityColumns.DETAIL_TITLE;
		public static String DISPLAY_AS_MAP = EntityColumns.DISPLAY_AS_MAP;
		/**
		 * Shares "parent_uuid" with PRODUCT_CATEGORY.
		 */
		public static String PARENT_UUID = EntityColumns.PARENT_UUID;
		public static String FIRST_LETTER = EntityColumns.FIRST_LETTER;
		public static String MAP_WIDTH = EntityColumns.MAP_WIDTH;
		public static String MAP_HEIGHT = EntityColumns.MAP_HEIGHT;
		public static String ROW_BOTTOM = EntityColumns.ROW_BOTTOM;
		public static String BOUNDING_BOX = EntityColumns.BOUNDING_BOX;
		public static String MAPFLOOR = EntityColumns.MAPFLOOR;
		public static String FLOOR_LABEL = EntityColumns.FLOOR_LABEL;
		public static String MAP_ORIGINAL = EntityColumns.MAP_ORIGINAL;
		public static String MAP_URL = EntityColumns.MAP_URL;
		public static String MEG_BB10_IMAGE = EntityColumns.MEG_BB10_IMAGE;
		public static String MEG_BASIC_DETAIL_IMAGE = EntityColumns.MEG_BASIC_DETAIL_IMAGE;
		public static String MEG_DETAIL_IMAGE = EntityColumns.MEG_DETAIL_IMAGE;
		public static String MEG_TABLE_IMAGE = EntityColumns.MEG_TABLE_IMAGE;

		public static String MAP_ORIGINAL_FULL_URL = EntityColumns.MAP_ORIGINAL_FULL_URL;
		public static String MAP_URL_FULL_URL = EntityColumns.MAP_URL_FULL_URL;
		public static String MEG_BB10_IMAGE_FULL_URL = EntityColumns.MEG_BB10_IMAGE_FULL_URL;
		public static String MEG_BASIC_DETAIL_IMAGE_FULL_URL = EntityColumns.MEG_BASIC_DETAIL_IMAGE_FULL_URL;
		public static String MEG_DETAIL_IMAGE_FULL_URL = EntityColumns.MEG_DETAIL_IMAGE_FULL_URL;
		public static String MEG_TABLE_IMAGE_FULL_URL = EntityColumns.MEG_TABLE_IMAGE_FULL_URL;

		public static String DEFAULT_BACKGROUND_COLOR_RGBA = EntityColumns.DEFAULT_BACKGROUND_COLOR_RGBA;
		public static String DEFAULT_BORDER_COLOR_RGBA = EntityColumns.DEFAULT_BORDER_COLOR_RGBA;
		public static String DEFAULT_BORDER_WIDTH = EntityColumns.DEFAULT_BORDER_WIDTH;
		public static String DEFAULT_HIGHLIGHTED_BACKGROUND_COLOR_RGBA = EntityColumns.DEFAULT_HIGHLIGHTED_BACKGROUND_COLOR_RGBA;
		public static String DEFAULT_HIGHLIGHTED_BORDER_COLOR_RGBA = EntityColumns.DEFAULT_HIGHLIGHTED_BORDER_COLOR_RGBA;
		public static String DEFAULT_HIGHLIGHTED_BORDER_WIDTH = EntityColumns.DEFAULT_HIGHLIGHTED_BORDER_WIDTH;
		public static String DEFAULT_SELECTED_BACKGROUND_COLOR_RGBA = EntityColumns.DEFAULT_SELECTED_BACKGROUND_COLOR_RGBA;
		public static String DEFAULT_SELECTED_BORDER_COLOR_RGBA = EntityColumns.DEFAULT_SELECTED_BORDER_COLOR_RGBA;
		public static String DEFAULT_SELECTED_BORDER_WIDTH = EntityColumns.DEFAULT_SELECTED_BORDER_WIDTH;

		/**
		 * A String field named ANNOTATION inside nested class LOCATION, taken from the private
		 * outer ANNOTATION, so here it reads "annotation".
		 */
		public static String ANNOTATION = EntityColumns.ANNOTATION;

		/**
		 * Each _BINARY name extends a _FULL_URL name copied just above.
		 */
		public static String MAP_ORIGINAL_FULL_URL_BINARY = EntityColumns.MAP_ORIGINAL_FULL_URL_BINARY;
		public static String MEG_BB10_IMAGE_FULL_URL_BINARY = EntityColumns.MEG_BB10_IMAGE_FULL_URL_BINARY;

	}
	

	/**
	 * Has _ID but no UUID. Its references use the unseparated names CONTENTUUID, BOOTHUUID and
	 * LOCATIONUUID, plus the underscored MAP_UUID.
	 */
	public static class MAP_ANNOTATION {

		public static String _ID = EntityColumns._ID;
		public static String CONTENTUUID = EntityColumns.CONTENTUUID;
		public static String BOOTHUUID = EntityColumns.BOOTHUUID;
		public static String LOCATIONUUID = EntityColumns.LOCATIONUUID;
		public static String TITLE = EntityColumns.TITLE;
		/**
		 * The raw geometry columns appear in no other class.
		 */
		public static String RAWX = EntityColumns.RAWX;
		public static String RAWY = EntityColumns.RAWY;
		public static String RAWWIDTH = EntityColumns.RAWWIDTH;
		public static String RAWHEIGHT = EntityColumns.RAWHEIGHT;
		public static String MAP_UUID = EntityColumns.MAP_UUID;

	}
	

	/**
	 * Reach these as EntityColumns.MODERATOR.X: the String field of that name is private. This
	 * class's CATEGORY and PERSON columns resolve to "category" and "person".
	 */
	public static class MODERATOR {

		public static String _ID = EntityColumns._ID;
		/**
		 * Unseparated "sessionuuid"; no class copies a "session_uuid" name.
		 */
		public static String SESSIONUUID = EntityColumns.SESSIONUUID;
		public static String PERSON = EntityColumns.PERSON;
		public static String CATEGORY = EntityColumns.CATEGORY;

	}
	

	public static class MORE_TAB {

		/**
		 * Uses the underscored ITEM_ORDER, unlike SOCIAL_MEDIA.
		 */
		public static String _ID = EntityColumns._ID;
		public static String UUID = EntityColumns.UUID;
		public static String ITEM_ORDER = EntityColumns.ITEM_ORDER;
		/**
		 * A public copy of the private outer EVENT.
		 */
		public static String EVENT = EntityColumns.EVENT;
		public static String TITLE = EntityColumns.TITLE;
		public static String ACCESS = EntityColumns.ACCESS;
		public static String ICON = EntityColumns.ICON;
		public static String ICON_URL = EntityColumns.ICON_URL;
		public static String TYPE = EntityColumns.TYPE;
		public static String DESCRIPTION = EntityColumns.DESCRIPTION;

		/**
		 * Reuses three of CONTACT_DETAIL's names.
		 */
		public static String PHONE = EntityColumns.PHONE;
		public static String VALUE = EntityColumns.VALUE;
		public static String EMAIL = EntityColumns.EMAIL;
		public static String WEBSITE = EntityColumns.WEBSITE;

	}
	

	public static class NODE {

		/**
		 * Unlike MAP_ANNOTATION, this class uses the underscored LOCATION_UUID.
		 */
		public static String _ID = EntityColumns._ID;
		public static String UUID = EntityColumns.UUID;
		public static String LOCATION_UUID = EntityColumns.LOCATION_UUID;
		public static String ACCESS = EntityColumns.ACCESS;
		public static String LABEL = EntityColumns.LABEL;
		public static String NODE_TYPE = EntityColumns.NODE_TYPE;
		public static String ANNOTATION_UUID = EntityColumns.ANNOTATION_UUID;
		/**
		 * Normalized and plain coordinates are separate columns, so each has its own name.
		 */
		public static String X_NORMALIZED = EntityColumns.X_NORMALIZED;
		public static String Y_NORMALIZED = EntityColumns.Y_NORMALIZED;
		public static String X = EntityColumns.X;
		public static String Y = EntityColumns.Y;

	}
	

	/**
	 * Reach these as EntityColumns.PERSON.X: the String field of that name is private.
	 */
	public static class PERSON {

		/**
		 * Carries the person name columns, which no other class has, plus the shared listing
		 * columns such as ROW_TOP and FIRST_LETTER.
		 */
		public static String _ID = EntityColumns._ID;
		public static String UUID = EntityColumns.UUID;
		public static String TITLE = EntityColumns.TITLE;
		public static String ACCESS = EntityColumns.ACCESS;
		
		public static String POSITION = EntityColumns.POSITION;
		public static String COMPANY = EntityColumns.COMPANY;
		public static String FIRST_NAME = EntityColumns.FIRST_NAME;
		public static String LAST_NAME = EntityColumns.LAST_NAME;
		public static String FULL_NAME = EntityColumns.FULL_NAME;
		public static String FIRST_LETTER = EntityColumns.FIRST_LETTER;

		public static String DESCRIPTION = EntityColumns.DESCRIPTION;
		public static String CONTACT_DETAILS = EntityColumns.CONTACT_DETAILS;
		public static String DOCUMENTS = EntityColumns.DOCUMENTS;
		public static String SURVEY_LINK = EntityColumns.SURVEY_LINK;
		public static String RATING_LINK = EntityColumns.RATING_LINK;
		public static String ISMODERATOR = EntityColumns.ISMODERATOR;
		public static String ROW_TOP = EntityColumns.ROW_TOP;
		public static String ROW_BOTTOM = EntityColumns.ROW_BOTTOM;
		public static String MY_PLAN = EntityColumns.MY_PLAN;
		public static String EXHIBITOR_UUID = EntityColumns.EXHIBITOR_UUID;
		public static String EXHIBITOR = EntityColumns.EXHIBITOR;
		public static String TIMESTAMP = EntityColumns.TIMESTAMP;

		public static String MEG_TABLE_IMAGE = EntityColumns.MEG_TABLE_IMAGE;
		public static String MEG_BASIC_DETAIL_IMAGE = EntityColumns.MEG_BASIC_DETAIL_IMAGE;

		public static String MEG_TABLE_IMAGE_FULL_URL = EntityColumns.MEG_TABLE_IMAGE_FULL_URL;
		public static String MEG_BASIC_DETAIL_IMAGE_FULL_URL = EntityColumns.MEG_BASIC_DETAIL_IMAGE_FULL_URL;

	}
	

	public static class PRODUCT {

		/**
		 * Copies BOOTH and EVENT from private outer fields, giving outside code another route to
		 * "booth" and "event".
		 */
		public static String _ID = EntityColumns._ID;
		public static String UUID = EntityColumns.UUID;
		public static String TITLE = EntityColumns.TITLE;
		public static String TITLE_SECONDARY = EntityColumns.TITLE_SECONDARY;
		public static String ACCESS = EntityColumns.ACCESS;
		public static String FIRST_LETTER = EntityColumns.FIRST_LETTER;
		public static String DETAIL_IMAGE = EntityColumns.DETAIL_IMAGE;
		public static String DETAIL_IMAGE_FULL_URL = EntityColumns.DETAIL_IMAGE_FULL_URL;

		public static String DESCRIPTION = EntityColumns.DESCRIPTION;
		public static String DESCRIPTION_SECONDARY = EntityColumns.DESCRIPTION_SECONDARY;
		public static String MY_PLAN = EntityColumns.MY_PLAN;
		public static String LOCATION = EntityColumns.LOCATION;
		public static String LOCATION_TITLE = EntityColumns.LOCATION_TITLE;
		public static String RECOMMENDED = EntityColumns.RECOMMENDED;
		public static String IS_NEW = EntityColumns.IS_NEW;
		public static String PREMIUM = EntityColumns.PREMIUM;
		public static String BOOTH = EntityColumns.BOOTH;
		public static String EXHIBITOR_UUID = EntityColumns.EXHIBITOR_UUID;
		public static String EXHIBITOR = EntityColumns.EXHIBITOR;
		public static String EVENT = EntityColumns.EVENT;
		public static String DOCUMENTS = EntityColumns.DOCUMENTS;
		public static String ROW_TOP = EntityColumns.ROW_TOP;
		public static String ROW_BOTTOM = EntityColumns.ROW_BOTTOM;
		public static String SHARING_CONTENT = EntityColumns.SHARING_CONTENT;
		public static String PRODUCTCATEGORIES = EntityColumns.PRODUCTCATEGORIES;

		public static String EXTERNAL_ID = EntityColumns.EXTERNAL_ID;
		public static String TIMESTAMP = EntityColumns.TIMESTAMP;

		public static String MEG_TABLE_IMAGE = EntityColumns.MEG_TABLE_IMAGE;
		public static String MEG_BASIC_DETAIL_IMAGE = EntityColumns.MEG_BASIC_DETAIL_IMAGE;
		public static String MEG_DETAIL_IMAGE = EntityColumns.MEG_DETAIL_IMAGE;
		/**
		 * MEG_FULL_IMAGE and its full URL are copied only here.
		 */
		public static String MEG_FULL_IMAGE = EntityColumns.MEG_FULL_IMAGE;

		public static String MEG_TABLE_IMAGE_FULL_URL = EntityColumns.MEG_TABLE_IMAGE_FULL_URL;
		public static String MEG_BASIC_DETAIL_IMAGE_FULL_URL = EntityColumns.MEG_BASIC_DETAIL_IMAGE_FULL_URL;
		public static String MEG_DETAIL_IMAGE_FULL_URL = EntityColumns.MEG_DETAIL_IMAGE_FULL_URL;
		public static String MEG_FULL_IMAGE_FULL_URL = EntityColumns.MEG_FULL_IMAGE_FULL_URL;

	}

	public static class PRODUCT_CATEGORY {

		/**
		 * Copies the plural BOOTHS and PRODUCTS, plus PARENT_UUID.
		 */
		public static String _ID = EntityColumns._ID;
		public static String UUID = EntityColumns.UUID;
		/**
		 * A public copy of the private outer EVENT.
		 */
		public static String EVENT = EntityColumns.EVENT;
		public static String TITLE = EntityColumns.TITLE;
		public static String ACCESS = EntityColumns.ACCESS;
		public static String FIRST_LETTER = EntityColumns.FIRST_LETTER;
		public static String BOOTHS = EntityColumns.BOOTHS;
		public static String PRODUCTS = EntityColumns.PRODUCTS;
		public static String ROW_TOP = EntityColumns.ROW_TOP;
		public static String ROW_BOTTOM = EntityColumns.ROW_BOTTOM;
		public static String EXHIBITOR_UUID = EntityColumns.EXHIBITOR_UUID;
		public static String EXHIBITOR = EntityColumns.EXHIBITOR;
		public static String PARENT_UUID = EntityColumns.PARENT_UUID;
	}
	
	
	public static class SESSION {

		/**
		 * Holds all four day and time pairs, three MEG image pairs and the five link names; it has
		 * the most columns here.
		 */
		public static String _ID = EntityColumns._ID;
		public static String UUID = EntityColumns.UUID;
		public static String TITLE = EntityColumns.TITLE;
		public static String START_DAY_EPOCH = EntityColumns.START_DAY_EPOCH;
		public static String START_DAY = EntityColumns.START_DAY;
		public static String START_TIME_EPOCH = EntityColumns.START_TIME_EPOCH;
		public static String START_TIME = EntityColumns.START_TIME;
		public static String END_DAY_EPOCH = EntityColumns.END_DAY_EPOCH;
		public static String END_DAY = EntityColumns.END_DAY;
		public static String END_TIME_EPOCH = EntityColumns.END_TIME_EPOCH;
		public static String END_TIME = EntityColumns.END_TIME;
		public static String ACCESS = EntityColumns.ACCESS;
		public static String RECOMMENDED = EntityColumns.RECOMMENDED;
		public static String SESSION_ORDER = EntityColumns.SESSION_ORDER;
		public static String RANK = EntityColumns.RANK;
		public static String DESCRIPTION = EntityColumns.DESCRIPTION;
		
		/**
		 * The only public copy of the private outer MODERATOR.
		 */
		public static String MODERATOR = EntityColumns.MODERATOR;
		public static String PEOPLE_TITLES = EntityColumns.PEOPLE_TITLES;
		public static String MODERATOR_TITLES = EntityColumns.MODERATOR_TITLES;

		public static String LOCATION = EntityColumns.LOCATION;
		public static String LOCATION_TITLE = EntityColumns.LOCATION_TITLE;
		public static String TYPE = EntityColumns.TYPE;
		public static String DOCUMENTS = EntityColumns.DOCUMENTS;
		public static String MY_PLAN = EntityColumns.MY_PLAN;
		public static String PREVIEW_SESSION = EntityColumns.PREVIEW_SESSION;
		public static String TRACK_UUID = EntityColumns.TRACK_UUID;
		public static String TRACK_TITLE = EntityColumns.TRACK_TITLE;
		/**
		 * Uses "parent", not "parent_uuid" as LOCATION and PRODUCT_CATEGORY do.
		 */
		public static String PARENT = EntityColumns.PARENT;
		public static String RECURRING_SESSION = EntityColumns.RECURRING_SESSION;
		public static String SURVEY_LINK = EntityColumns.SURVEY_LINK;
		public static String RATING_LINK = EntityColumns.RATING_LINK;
		public static String QUESTION_LINK = EntityColumns.QUESTION_LINK;
		public static String STREAMING_LINK = EntityColumns.STREAMING_LINK;
		public static String VOTING_LINK = EntityColumns.VOTING_LINK;
		public static String ROW_BOTTOM = EntityColumns.ROW_BOTTOM;
		public static String ROW_TOP = EntityColumns.ROW_TOP;
		public static String SPONSORED_BY = EntityColumns.SPONSORED_BY;
		public static String EXHIBITOR_UUID = EntityColumns.EXHIBITOR_UUID;
		public static String EXHIBITOR = EntityColumns.EXHIBITOR;
		public static String FIRST_LETTER = EntityColumns.FIRST_LETTER;
		public static String SHARING_CONTENT = EntityColumns.SHARING_CONTENT;
		public static String SESSION_TYPE = EntityColumns.SESSION_TYPE;
		public static String EXTERNAL_ID = EntityColumns.EXTERNAL_ID;
		public static String TIMESTAMP = EntityColumns.TIMESTAMP;

		public static String KM_DOZENT = EntityColumns.KM_DOZENT;
		public static String KM_ART = EntityColumns.KM_ART;
		public static String KM_THEMENSCHWERPUNKT = EntityColumns.KM_THEMENSCHWERPUNKT;

		public static String MEG_TABLE_IMAGE_FULL_URL = EntityColumns.MEG_TABLE_IMAGE_FULL_URL;
		public static String MEG_BASIC_DETAIL_IMAGE_FULL_URL = EntityColumns.MEG_BASIC_DETAIL_IMAGE_FULL_URL;
		public static String MEG_DETAIL_IMAGE_FULL_URL = EntityColumns.MEG_DETAIL_IMAGE_FULL_URL;
		public static String MEG_TABLE_IMAGE = EntityColumns.MEG_TABLE_IMAGE;
		public static String MEG_BASIC_DETAIL_IMAGE = EntityColumns.MEG_BASIC_DETAIL_IMAGE;
		public static String MEG_DETAIL_IMAGE = EntityColumns.MEG_DETAIL_IMAGE;

	}
	

	public static class SHORTEST_PATH {

		/**
		 * Has no _ID column's absence: it has _ID, UUID and ACCESS, plus the four path columns,
		 * which no other class has.
		 */
		public static String _ID = EntityColumns._ID;
		public static String UUID = EntityColumns.UUID;
		public static String SOURCE = EntityColumns.SOURCE;
		public static String DESTINATION = EntityColumns.DESTINATION;
		public static String WEIGHT = EntityColumns.WEIGHT;
		public static String EDGES = EntityColumns.EDGES;
		public static String ACCESS = EntityColumns.ACCESS;

	}
	

	public static class SOCIAL_MEDIA {

		/**
		 * Has no _ID and uses the unseparated ITEMORDER.
		 */
		public static String TITLE = EntityColumns.TITLE;
		public static String IMAGE = EntityColumns.IMAGE;
		public static String IMAGE_FULL_URL = EntityColumns.IMAGE_FULL_URL;
		public static String LINK = EntityColumns.LINK;
		public static String UUID = EntityColumns.UUID;
		public static String EVENT = EntityColumns.EVENT;
		public static String ITEMORDER = EntityColumns.ITEMORDER;

	}
	
	

	public static class TRACK {

		/**
		 * TRACK_ORDER, SHORT_TITLE and COLOR appear only here.
		 */
		public static String _ID = EntityColumns._ID;
		public static String UUID = EntityColumns.UUID;
		public static String TITLE = EntityColumns.TITLE;
		public static String TRACK_ORDER = EntityColumns.TRACK_ORDER;
		public static String SHORT_TITLE = EntityColumns.SHORT_TITLE;
		public static String COLOR = EntityColumns.COLOR;
		public static String EVENT = EntityColumns.EVENT;

	}
	
	public static class VERSION {

		/**
		 * Reached as VERSION.VERSION after importing the nested class.
		 */
		public static String VERSION = EntityColumns.VERSION;

	}
	
	/**
	 * Has 26 constants, while this file has 25 nested column classes. ATTENDEES has no class of
	 * that name, and nothing here maps a constant to a class. valueOf needs the exact upper-case
	 * name: valueOf("BOOTH") returns BOOTH, while valueOf("booth") throws
	 * IllegalArgumentException.
	 */
	public static enum Entities {

		/**
		 * ATTENDEES is declared first, so its ordinal is 0. The rest follow alphabetically from
		 * ANDROID_METADATA (1) to VERSION (25), and inserting a constant shifts the ordinals of
		 * those after it.
		 */
		ATTENDEES,
		ANDROID_METADATA,
		ANNOTATION,
		BOOTH,
		BOOTH_LOCATION,
		BRAND,
		CONTACT_DETAIL,
		DOCUMENT,
		EDGE,
		EVENT,
		EVENT_NEWS,
		EVENT_NEWS_ENCLOSURES,
		LISTS,
		LOCATION,
		MAP_ANNOTATION,
		MODERATOR,
		MORE_TAB,
		NODE,
		PERSON,
		PRODUCT,
		PRODUCT_CATEGORY,
		SESSION,
		SHORTEST_PATH,
		SOCIAL_MEDIA,
		TRACK,
		VERSION

	}
	
}
