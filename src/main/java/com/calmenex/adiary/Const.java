/*
 * Holds app-wide constants as interface fields, which are implicitly public, static and final.
 * Nested groups cover versions, cell type and sync codes, server and network settings, service
 * states, Intent extra keys, picture naming, UI thresholds, dialog ids, preference keys and hint
 * limits.
 */
package com.calmenex.adiary;

public interface Const {
	/**
	 * Follows the build's debug flag, so it is true in this build.
	 */
	boolean IN_DEV = BuildConfig.DEBUG;

	interface Version {
		int APP = 1;
		int DB = 24;
	}
	
	interface Diary {
		int CELL_COUNT = 8;
	}

	interface Cell {
		int STATISTICS_RANGE = 30;
		/**
		 * Type codes are spaced by ten, as are the sync codes below and the ServiceStatus values.
		 */
		int TYPE_TEXT = 0;
		int TYPE_IMAGE = 10;
		int TYPE_DRAWING = 20;
		int TYPE_HANDWRITING = 30;
		
		int SYNC_NOT_YET = 0;
		int SYNC_DONE = 10;
	}

	interface Server {
		boolean ENABLE = true;
		String HOST = "diary-server.example";
		int PORT = 80;
		/**
		 * Given as seconds times 1000, that is, 60 and 90 seconds in milliseconds.
		 */
		int CONNECT_TIMEOUT = 60 * 1000;
		int SO_TIMEOUT = 90 * 1000;
		String ALL_SECRET = "YOUR_SERVER_SECRET";
	}

	interface NetWork {
		long SERVER_CONNECT_TIMEOUT = 3000;
		long SERVER_READ_TIMEOUT = 4000;
	}

	interface ServiceStatus {
		int IDLE = 0;
		int ONGOING = 10;
		int SUCCESSFUL = 20;
		int FAILED = 30;
	}
	
	/**
	 * Keys for Intent extras passed between activities; CalendarActivity uses CURRENT_MONTH and
	 * DIARY_DATE, and CategoryActivity uses CATEGORY_CURRENT and CATEGORY_SELECTED.
	 */
	interface Extra {
		String CATEGORY_CURRENT = "com.calmenex.adiary.CURRENT_CATEGORY";
		String CATEGORY_SELECTED = "com.calmenex.adiary.SELECTED_CATEGORY";
		String DIARY_DATE = "com.calmenex.adiary.DIARY_DATE";
		String FEELING_ATTITUDE = "com.calmenex.adiary.FEELING_ATTITUDE";
		String FEELING_HAPPINESS = "com.calmenex.adiary.FEELING_HAPPINESS";
		String CREATE_NEW = "com.calmenex.adiary.CREATE_NEW";
		String CATEGORY_VIRGIN = "com.calmenex.adiary.CATEGORY_VIRGIN";
		String CONTENT_VIRGIN = "com.calmenex.adiary.CONTENT_VIRGIN";
		String STORED_PICTURE = "com.calmenex.adiary.STORED_PICTURE";
		String CURRENT_MONTH = "com.calmenex.adiary.CURRENT_MONTH";
		String PICTO_PAGE = "com.calmenex.adiary.PICTO_PAGE";
		String CURRENT_TAB = "com.calmenex.adiary.CURRENT_TAB";
		String DAILY_CELL_POS = "com.calmenex.adiary.DAILY_CELL_POS";
		String DAILY_CELL_CATEGORY = "com.calmenex.adiary.DAILY_CELL_CATEGORY";
		String OUTPUT_PICTURE = "com.calmenex.adiary.OUTPUT_PICTURE";
		String FEELING_KEY = "com.calmenex.adiary.FEELING_KEY";
		String DATA_SIMPLE_TEST_LIST = "com.calmenex.adiary.DATA_SIMPLE_TEST_LIST";
		String SEND_SNS_SITE = "com.calmenex.adiary.SEND_SNS_SITE";

	}
	
	interface Picture {
		String PREFIX = "adiary_content";
		String DIR = "adiary_pictures";
	}

	interface Ui {
		int HORIZONTAL_SCROLL_THRESHOLD = 100;
		int VERTICAL_SCROLL_THRESHOLD = 5;
		/**
		 * Compared with the absolute vertical fling velocity in CalendarActivity.onFling; an
		 * upward fling faster than this closes the calendar.
		 */
		float VERTICAL_FLING_THRESHOLD = 100;
		int VERTICAL_SCROLL_ANIMATION_STEP = 40;
		int HORIZONTAL_SCROLL_ANIMATION_STEP = 30;
		int DRAWER_COUNT_PORT = 4;
		int DRAWER_COUNT_LAND = 7;
	}
	
	interface Dialog {
		int ID_ABOUT = 3;
		int ID_PREVIEW_SHARE_IMAGE = 4;
	}
	
	long VIBRATE_LENGTH = 30;
	/**
	 * 100 values that rise from 0.0 towards 1.0 without reaching it, with steps that shrink from
	 * about 0.025 to under 0.0001.
	 */
	float[] NONLINEAR_ARRAY = {
			0.0f, 0.024813f, 0.049253f, 0.073321f, 0.09702f, 0.120352f, 0.143318f, 0.165921f, 
			0.188162f, 0.210043f, 0.231567f, 0.252734f, 0.273548f, 0.294011f, 0.314123f, 0.333888f, 
			0.353307f, 0.372382f, 0.391116f, 0.40951f, 0.427567f, 0.445288f, 0.462676f, 0.479732f, 
			0.49646f, 0.512861f, 0.528937f, 0.54469f, 0.560123f, 0.575238f, 0.590037f, 0.604522f, 
			0.618695f, 0.63256f, 0.646117f, 0.65937f, 0.67232f, 0.68497f, 0.697323f, 0.709381f, 
			0.721145f, 0.732619f, 0.743805f, 0.754706f, 0.765323f, 0.77566f, 0.785719f, 0.795502f, 
			0.805012f, 0.814251f, 0.823223f, 0.83193f, 0.840374f, 0.848559f, 0.856486f, 0.864159f, 
			0.87158f, 0.878753f, 0.88568f, 0.892363f, 0.898807f, 0.905014f, 0.910986f, 0.916727f, 
			0.92224f, 0.927528f, 0.932594f, 0.937442f, 0.942074f, 0.946494f, 0.950705f, 0.954711f, 
			0.958515f, 0.96212f, 0.965531f, 0.96875f, 0.971782f, 0.97463f, 0.977298f, 0.979791f, 
			0.982111f, 0.984264f, 0.986254f, 0.988084f, 0.98976f, 0.991286f, 0.992666f, 0.993907f, 
			0.995012f, 0.995987f, 0.996838f, 0.99757f, 0.99819f, 0.998704f, 0.999118f, 0.999441f, 
			0.99968f, 0.999844f, 0.999943f, 0.99999f
	};	

	interface Preference {
		String HINT_PREFIX = "com.calmenex.adiary.HINT_PREFIX_";
		String HINT = "com.calmenex.adiary.HINT";
		String HINT_CALENDAR_COUNT = "com.calmenex.adiary.HINT_CALENDAR_COUNT";
		String HINT_DAILY_COUNT = "com.calmenex.adiary.HINT_DAILY_COUNT";
	}

	interface Hint {
		int MAX_HINT_COUNT = 20;
		int DELAY = 5000;
	}
	
}
