/*
 * Creates, opens and migrates the app's SQLite database through SQLiteOpenHelper, holding users,
 * sites, diaries, cells and share requests. onCreate builds the five tables and the unique index
 * on diaries(day, hidden). onUpgrade either walks known versions forward step by step or drops
 * everything and rebuilds it. Opening the database, which comes after any creation or upgrade,
 * reconciles the sites table with the site keys enabled in resources, so the sites rows follow
 * configuration.
 */
package com.calmenex.adiary.providers;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.calmenex.adiary.R;
import com.calmenex.adiary.domain.Site;
import com.calmenex.adiary.domain.database.CursorHelper;

import java.util.ArrayList;

public class DiaryDatabaseHelper extends SQLiteOpenHelper {

	private static final String LOG_TAG="DatabaseHelper";
	private static final String DB_NAME = "adiary.db";
	/**
	 * Bumping this runs onUpgrade; only 43, 44 and 45 have step-by-step paths, and any other old
	 * version wipes all data.
	 */
	private static final int DB_VERSION = 46;

	/**
	 * Kept so getSupportedSites can read the site-enable flags.
	 */
	private Context mContext;
	/**
	 * Becomes true once checkSiteData completes, and onOpen uses it only to detect a read-only
	 * open before any check has run.
	 */
	private boolean mSiteDataChecked;

	public DiaryDatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createDbTables(db);
		createDbIndexes(db);
	}
	
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		// A read-only database cannot take the site deletes and inserts, so reconciliation is
		// skipped and logged when no check has happened yet. Every other open reconciles again.
		if(db.isReadOnly() && !mSiteDataChecked){
			Log.w(LOG_TAG,"Database is opened for readonly before check site data");
		}else {
			checkSiteData(db);
		}
	}	


	private void createDbIndexes(SQLiteDatabase db) {
		String day_on_and_hidden_index_name = "idx_date_on_and_hidden";
		String diaries_table = "diaries";
		// With UNIQUE on the pair, a day may hold one row per hidden value. For example, a visible
		// and a hidden diary may share a day, but two visible ones may not.
		createIndex(db,day_on_and_hidden_index_name,diaries_table,"UNIQUE",new String[] {"day","hidden"});
	}

	/**
	 * Joins the columns with " , ", so {"day","hidden"} with type UNIQUE yields CREATE UNIQUE
	 * INDEX idx_date_on_and_hidden ON diaries (day , hidden);. Names go straight into the SQL, so
	 * callers pass only fixed identifiers.
	 */
	private void createIndex(SQLiteDatabase db, String indexName, String tableName,String type,String[] columns) {
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < columns.length; i++) {
			String column = columns[i];
			sb.append(column);
			if(i != columns.length-1) {
				sb.append(" , ");
			}
		}
		String sql = "CREATE " + type + " INDEX " + indexName + " ON " + tableName + " (" + sb.toString() +");";
		db.execSQL(sql);
	}

	private void createDbTables(SQLiteDatabase db) {
		createUserTable(db);
		createSiteTable(db);
		createDiaryTable(db);
		createCellTable(db);
		createShareRequestTable(db);
	}

	/**
	 * Rows are added and removed by checkSiteData according to the enabled keys, and insertSite
	 * starts each new row at STATUS_NOT_BIND.
	 */
	private void createSiteTable(SQLiteDatabase db) {
                StringBuilder sb = new StringBuilder();
                sb.append("CREATE TABLE ").append("sites").append(" (")
                .append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
				.append("site_key").append(" TEXT, ")
                .append("bind_status").append(" INTEGER, ")
                .append("user_name").append(" TEXT, ")
                .append("avatar_url").append(" TEXT, ")
                .append("remote_uid").append(" TEXT, ")
                .append("person_url").append(" TEXT, ")
                .append("latest_info").append(" TEXT, ")
                .append("created_at").append(" INTEGER, ")
                .append("bind_at").append(" INTEGER, ")
                .append("updated_at").append(" INTEGER").append(");");
                Log.w("CREATE",sb.toString());
                db.execSQL(sb.toString());
        }

	/**
	 * The version 44 step also uses this after dropping users, so that step ends with an empty
	 * users table.
	 */
	private void createUserTable(final SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append("users (").append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
				.append("ckey").append(" TEXT, ")
                .append("server_key").append(" TEXT, ")
                .append("server_secret").append(" TEXT, ")
				.append("screen_name").append(" TEXT, ")
				.append("avatar_uri").append(" TEXT, ")
				.append("server_status").append(" SMALLINT DEFAULT 0, ")
				.append("score").append(" INTEGER DEFAULT 0, ")
				.append("visited_at").append(" INTEGER, ")
				.append("created_at").append(" INTEGER, ")
				.append("updated_at").append(" INTEGER").append(");");
		Log.w("CREATE",sb.toString());
		db.execSQL(sb.toString());
	}

	/**
	 * cell_0 to cell_7 hold ids of rows in cells, because the version 44 step matches them against
	 * cells._id. The day column has no UNIQUE here, and the uniqueness of day together with hidden
	 * comes from the index.
	 */
	private void createDiaryTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append("diaries (").append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
				.append("user_id").append(" INTEGER, ")
				.append("latitude").append(" INTEGER, ")
				.append("longitude").append(" INTEGER, ")
				.append("accuracy").append(" FLOAT, ")
				.append("weather").append(" TEXT, ")
                .append("show_key").append(" TEXT, ")
                .append("admin_key").append(" TEXT, ")
				.append("created_at").append(" INTEGER, ")
				.append("updated_at").append(" INTEGER, ")
				.append("synced_at").append(" INTEGER, ")
				.append("day").append(" INTEGER, ")
				.append("cell_0").append(" INTEGER, ")
				.append("cell_1").append(" INTEGER, ")
				.append("cell_2").append(" INTEGER, ")
				.append("cell_3").append(" INTEGER, ")
				.append("cell_4").append(" INTEGER, ")
				.append("cell_5").append(" INTEGER, ")
				.append("cell_6").append(" INTEGER, ")
				.append("cell_7").append(" INTEGER, ")
				.append("sync_status").append(" SMALLINT DEFAULT 0,")
				.append("hidden").append(" SMALLINT DEFAULT 0").append(");");
		Log.w("CREATE",sb.toString());
		db.execSQL(sb.toString());
	}

	/**
	 * The day column lets cells be selected by day directly, and the version 44 step fills it from
	 * each owning diary.
	 */
	private void createCellTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append("cells (")
				.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
				.append("cell_type").append(" SMALLINT DEFAULT 0, ")
                .append("category").append(" TEXT, ")
                .append("day").append(" INTEGER, ")
				.append("latitude").append(" INTEGER, ")
				.append("longitude").append(" INTEGER, ")
				.append("accuracy").append(" FLOAT, ")
				.append("content").append(" TEXT, ")
				.append("image_uri").append(" TEXT, ")
				.append("image_source_url").append(" TEXT, ")
				.append("created_at").append(" INTEGER, ")
                .append("updated_at").append(" INTEGER, ")
                .append("synced_at").append(" INTEGER, ")
                .append("sync_status").append(" SMALLINT DEFAULT 0,")
                .append("hidden").append(" SMALLINT DEFAULT 0").append(");");
		Log.w("CREATE",sb.toString());
		db.execSQL(sb.toString());
	}
	
	/**
	 * Created both by onCreate and by the step from version 44 to 45 in onUpgrade.
	 */
	private void createShareRequestTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append("share_requests (")
			.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
			.append("diary_day").append(" INTGER, ")
			.append("site_key").append(" TEXT, ")
			.append("status").append(" INTGER DEFAULT 0, ")
			.append("errCode").append(" INTGER, ")
			.append("errMsg").append(" TEXT, ")
			.append("created_at").append(" INTEGER, ")
			.append("updated_at").append(" INTEGER").append(");");
		db.execSQL(sb.toString());
	}

	/**
	 * ALTER TABLE ADD COLUMN throws an SQLException when the column already exists, so each
	 * upgrade step must run only on a database that lacks its columns.
	 */
	private void addColumn(SQLiteDatabase db,String table,String column, String type) {
		String alter_sql = "ALTER TABLE " + table + " ADD COLUMN " + column + " " + type +";";
		db.execSQL(alter_sql);
	}

	/**
	 * Matches each sites row against the enabled keys. For example, enabled [a, b] with rows [b,
	 * c] deletes row c, crosses b off the list, then inserts a. Because a matched key is removed
	 * from the list, a second row with the same key is deleted as unsupported.
	 */
	private void checkSiteData(final SQLiteDatabase db) {
		ArrayList<String> supportedSites = getSupportedSites();
		String[] projection = new String[] { "_id", "site_key"};		
		Cursor c = db.query("sites", projection, null, null, null, null, null);
		while(c.moveToNext()) {
			String site = c.getString(1);
			int idx = supportedSites.indexOf(site);
			if(idx == -1) {
				long id = c.getLong(0);
				db.delete("sites", "_id" + "=" + id, null);
			}else {
				supportedSites.remove(idx);
			}
		}
		c.close();
		for(String newSite : supportedSites) {
			insertSite(db,newSite);
		}
		mSiteDataChecked = true;
	}
	
	/**
	 * Builds the list fresh on each call, in a fixed order, with each key at most once. With every
	 * flag off the list is empty, and checkSiteData then deletes all sites rows.
	 */
	private ArrayList<String> getSupportedSites() {
		ArrayList<String> supportedSites = new ArrayList<String>();
		Resources res = mContext.getResources();
		if(res.getBoolean(R.bool.sina_enabled)) {
			supportedSites.add("sina_weibo");
		}
		if(res.getBoolean(R.bool.facebook_enabled)) {
			supportedSites.add("facebook");
		}
		if(res.getBoolean(R.bool.twitter_enabled)) {
			supportedSites.add("twitter");
		}
		if(res.getBoolean(R.bool.tencent_enabled)) {
			supportedSites.add("tencent_weibo");
		}
		if(res.getBoolean(R.bool.douban_enabled)) {
			supportedSites.add("douban");
		}
		return supportedSites;
	}
	
	/**
	 * A new row starts unbound, with created_at and updated_at set from the current time in
	 * milliseconds.
	 */
	private void insertSite(SQLiteDatabase db,String site_key) {
		ContentValues values = new ContentValues();
		values.put("site_key",site_key);
		values.put("bind_status",Site.STATUS_NOT_BIND);
		values.put("updated_at",System.currentTimeMillis());
		values.put("created_at",System.currentTimeMillis());
		db.insert("sites", "", values);
	}
		

	/**
	 * From 43, the steps for 44, 45 and 46 run. From 44, share_requests is created and then the 46
	 * step runs. From 45, only the 46 step runs. Each case stops early when newVersion is not past
	 * it, e.g. an upgrade from 44 to 45 only creates share_requests.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ".");
		// Cases fall through on purpose: 43 applies the 44 step and then the 45 and 46 steps.
		switch (oldVersion) { 
			case 43:
				if (newVersion <= 43) {
					break;
				}
				updateDatabaseToVersion44(db);
			case 44:
				if(newVersion <= 44){
					break;
				}
				createShareRequestTable(db);
			case 45:
				if(newVersion <= 45){
					break;
				}
				updateDatabaseToVersion46(db);
				break;
			// For example, coming from version 42 loses every row, because the tables are dropped
			// and recreated empty.
			default:
                // Unknown old version: rebuild everything
                Log.w(LOG_TAG, "Drop all the old tables");
				dropAllTables(db);
				createDbTables(db);
				createDbIndexes(db);
                return;
		}
	}

	/**
	 * Assumes a version 43 database has no sites table, because createSiteTable uses CREATE TABLE
	 * without IF NOT EXISTS and would throw. Dropping users and accounts discards their rows.
	 */
	private void updateDatabaseToVersion44(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS accounts");
		db.execSQL("DROP TABLE IF EXISTS users");
		createSiteTable(db);
		createUserTable(db);
		addColumn(db,"diaries","show_key","TEXT");
		addColumn(db,"diaries","admin_key","TEXT");
		addColumn(db,"diaries","synced_at","INTEGER");
		addColumn(db,"diaries","sync_status","SMALLINT DEFAULT 0");
		addColumn(db,"cells","sync_status","SMALLINT DEFAULT 0");
		addColumn(db,"cells","synced_at","INTEGER");
		addColumn(db,"cells","latitude","INTEGER");
		addColumn(db,"cells","longitude","INTEGER");
		addColumn(db,"cells","accuracy","FLOAT");
		addColumn(db,"cells","day","INTEGER");

		// Only the day backfill runs inside this transaction, and the ALTER statements above have
		// already run.
		try {
			db.beginTransaction();
			Cursor cursor = db.query("diaries", null, null, null, null, null, null);
			CursorHelper helper = CursorHelper.getHelper("diaries", cursor);
			while(helper.moveToNext()) {
				int day = helper.getInt("day");
				// The eight ids bind to the eight placeholders. For example, a diary with day d
				// and cells 11 to 18 sets day to d on cells 11 to 18.
				String[] cellids = new String[8];
				for(int i = 0; i < 8; i++) {
					cellids[i] = helper.getString("cell_"+i);
				}
				ContentValues values = new ContentValues();
				values.put("day",day);
				db.update("cells", values, "_id in (?,?,?,?,?,?,?,?)", cellids);	
			}
			cursor.close();
			db.setTransactionSuccessful();
		}finally{
			db.endTransaction();
		}
	}

	/**
	 * Rebuilds diaries from its stored definition without the UNIQUE on day, which allowed only
	 * one row a day; the column order and rows are kept, and the unique pair of day and hidden is
	 * added.
	 */
	private void updateDatabaseToVersion46(SQLiteDatabase db) {
		// Reads the CREATE statement that SQLite stored for diaries. If it lacks the exact text
		// day INTEGER UNIQUE, replace changes nothing and the table is recreated as it was.
		String sql = DatabaseUtils.stringForQuery(db, "SELECT sql FROM sqlite_master WHERE name = ?", new String[] {"diaries"});
		db.execSQL("ALTER TABLE diaries RENAME TO diaries_old");
		db.execSQL(sql.replace("day INTEGER UNIQUE", "day INTEGER"));
		// Rows are copied before the index exists. When day was unique in the old table, every
		// (day, hidden) pair is already unique, so building the index cannot fail on them.
		db.execSQL("INSERT INTO diaries SELECT * FROM diaries_old");
		db.execSQL("DROP TABLE diaries_old");
		createDbIndexes(db);
	}

	/**
	 * Each DROP uses IF EXISTS, so this runs on any old layout, including one that still has an
	 * accounts table.
	 */
	private void dropAllTables(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS users");
		db.execSQL("DROP TABLE IF EXISTS accounts");
		db.execSQL("DROP TABLE IF EXISTS sites");
		db.execSQL("DROP TABLE IF EXISTS diaries");
		db.execSQL("DROP TABLE IF EXISTS cells");
		db.execSQL("DROP TABLE IF EXISTS share_requests");
		db.execSQL("DROP INDEX IF EXISTS idx_date_on_and_hidden");
	}

}
