/*
 * Exposes the app's SQLite database as a content provider. Each URI is routed by the shape of its
 * path: a table name, a table name plus row id, a main table, sub table and main id for relation
 * tables, or a table name plus a free second segment. Relation table and foreign-key names come
 * from NameRule. Each write sends a change notification once at least one row is affected. The
 * nested DatabaseHelper builds the schema from TableBuilder on first creation and applies the
 * numbered schema steps on upgrade.
 */
package com.neusoft.jfsl.orm;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.neusoft.jfsl.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class OrmProvider extends ContentProvider {

	private static final boolean LOGD = true;
	private static final String TAG = "OrmProvider";

	/**
	 * Match codes for the path shapes; every CRUD method switches on these to choose the target
	 * table and its WHERE clause.
	 */
	private static final int TABLE = 0;
	private static final int TABLE_ID = 1;
	private static final int MAIN_SUB = 2;
	private static final int TABLE_CUSTOM = 3;

	private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		// Examples under this authority: "Message" matches TABLE, "Message/5" TABLE_ID,
		// "Message/Goods/3" MAIN_SUB, and "Message/abc" TABLE_CUSTOM.
		sURIMatcher.addURI("com.neusoft.jfsl.orm.OrmProvider", "*", TABLE);
		sURIMatcher.addURI("com.neusoft.jfsl.orm.OrmProvider", "*/#", TABLE_ID);
		sURIMatcher.addURI("com.neusoft.jfsl.orm.OrmProvider", "*/*/#", MAIN_SUB);
		sURIMatcher.addURI("com.neusoft.jfsl.orm.OrmProvider", "*/*", TABLE_CUSTOM);
	}

	/**
	 * Created in onCreate and shared by every CRUD method; the database itself is opened only when
	 * getReadableDatabase or getWritableDatabase is first called.
	 */
	private SQLiteOpenHelper mOpenHelper;

	private static String getMainTableName(Uri uri) {
		return uri.getPathSegments().get(0);
	}

	private static String getSubTableName(Uri uri) {
		return uri.getPathSegments().get(1);
	}

	/**
	 * ContentUris.parseId reads the last path segment as a long, so for "Message/Goods/3" this is
	 * the main-table id 3, not a sub-table id.
	 */
	private static long getMainId(Uri uri) {
		return ContentUris.parseId(uri);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		final int match = sURIMatcher.match(uri);

		String tableName = getMainTableName(uri);

		String where = null;

		// In TABLE and TABLE_ID the caller's selection is ignored, and in TABLE where stays null,
		// so every row of the table is deleted.
		switch (match) {

			case TABLE:
				// ok
				break;
			case TABLE_ID: {

				// 获取id
				long id = getMainId(uri);

				where = "_id" + "=" + id;
			}
				break;
			// Deletes only the link rows in the relation table that point at the main id; rows in
			// the main and sub tables stay. For "Message/Goods/3" this deletes from the relation
			// table where the Message foreign key equals 3.
			case MAIN_SUB: {

				// 获取id
				long id = getMainId(uri);

				String subTableName = getSubTableName(uri);

				// 获取关联表名
				String relationTableName = NameRule.createRalationTableName(tableName, subTableName);

				String foreignKeyName = NameRule.createForeignKeyName(tableName);

				where = foreignKeyName + "=" + id;

				tableName = relationTableName;
			}
				break;
			case TABLE_CUSTOM:
				// ok
				break;
			default:
				throw new IllegalArgumentException("Unknown URL " + uri);
		}

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		// Only TABLE_CUSTOM passes the caller's selection and arguments through; the other shapes
		// use the where built above with no arguments.
		if (match == TABLE_CUSTOM)
			count = db.delete(tableName, selection, selectionArgs);
		else
			count = db.delete(tableName, where, null);

		if (count > 0) {
			sendNotify(uri);
		}

		return count;
	}

	private void sendNotify(Uri uri) {
		// Passing a null observer means every registered observer of the URI or its descendants is
		// told.
		getContext().getContentResolver().notifyChange(uri, null);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * 批量插入，返回成功插入的行数
	 *
	 * @param uri
	 * @param values
	 * @return
	 */
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		int res = 0;
		// A null or empty array skips all work and returns 0 without a notification.
		if (null != values && values.length > 0)//没有values就不费事啦
		{
			final int match = sURIMatcher.match(uri);
			String tableName = null;

			String mainTableIdKey = null;
			int mainTableIdValue = 0;

			// Only TABLE and MAIN_SUB are accepted here; a URI with a row id or a custom second
			// segment throws.
			switch (match) {
				case TABLE: {
					tableName = getMainTableName(uri);
				}
					break;

				case MAIN_SUB: {

					String mainTableName = getMainTableName(uri);
					String subTableName = getSubTableName(uri);

					// 获取关联表名
					String relationTableName = NameRule.createRalationTableName(mainTableName, subTableName);
					tableName = relationTableName;

					mainTableIdKey = NameRule.createForeignKeyName(mainTableName);

				}
					break;
				default:
					throw new IllegalArgumentException("Unknown URL " + uri);
			}
			// 字段们
			ContentValues value0 = values[0];

			SQLiteDatabase db = mOpenHelper.getWritableDatabase();
			// When the database is not open, nothing is inserted and 0 is returned.
			if (db.isOpen()) {
				DatabaseUtils.InsertHelper ih = null;
				try {
					// All rows go in one transaction, so they are committed together; if anything
					// throws before setTransactionSuccessful, endTransaction rolls back every row.
					db.beginTransaction();

					ih = new DatabaseUtils.InsertHelper(db, tableName);

					// 字段的初始化
					Iterator<Map.Entry<String, Object>> itField = value0.valueSet().iterator();

					// 最大字段数等于第一个ContenValues的字段数
					ArrayList<ColumnHeadHolder> heads = new ArrayList<OrmProvider.ColumnHeadHolder>(values[0].size());
					ColumnHeadHolder head;

					// 开始遍历字段和获取索引
					Map.Entry<String, Object> entry;

					//如果是关联表的话，我们需要获取建立表名与父表的关联（eg:CommentInfoMainGoods_GoodsInfo的CommentInfoMainId） 
					if (match == MAIN_SUB) {
						// Holds the column index of the foreign key, not an id value; the id
						// itself is bound per row below.
						mainTableIdValue = ih.getColumnIndex(mainTableIdKey);
					}

					while (itField.hasNext()) {
						head = new ColumnHeadHolder();
						//获取key
						entry = itField.next();
						head.key = entry.getKey();
						//获取该字段的索引位置
						head.columnIndexes = ih.getColumnIndex(head.key);
						//添加进列集合
						heads.add(head);
					}

					//遍历table
					for (int j = 0; j < values.length; ++j) {
						// prepareForInsert clears the bindings from the previous row, so a column
						// this row does not bind is inserted as null.
						ih.prepareForInsert();
						for (ColumnHeadHolder headHolder : heads) {
							int index = headHolder.columnIndexes;
							// A key missing from this row gives a null string, which is bound as
							// null; an empty string is not bound at all.
							String value = values[j].getAsString(headHolder.key);
							if (!"".equals(value)) {
								ih.bind(index, value);
							}
						}

						// 如果是关联表，需要绑定关联表的字段（eg:CommentInfoMainId的值）
						if (match == MAIN_SUB) {
							// Every row gets the same main id from the URI, e.g. 3 for
							// "Message/Goods/3".
							long mainTableId = getMainId(uri);
							ih.bind(mainTableIdValue, mainTableId);
						}

						long rowId = ih.execute();
						// InsertHelper.execute returns -1 for a failed row, so res counts only
						// rows that were actually inserted.
						if (rowId != -1) {
							++res;
						}
					}
					db.setTransactionSuccessful();
				} finally {
					if (ih != null) {
						ih.close();
					}
					db.endTransaction();
				}
			}
		}
		if (res > 0) {
			sendNotify(uri);
		}
		return res;
	}

	/**
	 * 通过uri的type 解析出tableName 如果是关联表的话这里是无法解析的 我们可以通过id判断出主表的id 然后将内容values
	 * put进与主表的id对应的字段并插入。
	 *
	 * @param uri
	 * @param values
	 * @return
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {

		String tableName = null;
		Uri resultUri = null;

		final int match = sURIMatcher.match(uri);
		switch (match) {
			case TABLE: {
				tableName = getMainTableName(uri);
			}
				break;
			// The foreign key is put into the caller's ContentValues object itself, so the caller
			// sees the added entry after the call.
			case MAIN_SUB: {

				String mainTableName = getMainTableName(uri);
				String subTableName = getSubTableName(uri);

				// 获取关联表名
				String relationTableName = NameRule.createRalationTableName(mainTableName, subTableName);
				tableName = relationTableName;

				// 为了建立主表和从表的关联 我们在这里把主键的索引放进去
				String foreignKeyName = NameRule.createForeignKeyName(mainTableName);
				long id = getMainId(uri);

				// 放进values
				values.put(foreignKeyName, id);

			}
				break;
			default:
				throw new IllegalArgumentException("Unknown URL " + uri);
		}

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		long rowId = db.insert(tableName, null, values);

		// SQLiteDatabase.insert returns -1 on failure, so null is returned and no notification is
		// sent. On success the row id is appended to the request URI, e.g. "Message" with row 12
		// becomes "Message/12".
		if (rowId > 0) {
			resultUri = ContentUris.withAppendedId(uri, rowId);
			sendNotify(resultUri);
		}
		return resultUri;
	}

	/**
	 * 用于存储ContentValues列头的类(只用于bulkInsert)
	 *
	 */
	class ColumnHeadHolder {
		/**
		 * key is a ContentValues key from the first row; columnIndexes is that column's
		 * InsertHelper index, looked up once and reused for every row.
		 */
		public String key;
		public int columnIndexes;
	}

	/**
     *从assets获取数据库文件复制到本地目录下
     */
    public void copyFile(String databaseFileName)
    {
        InputStream in = null;
        FileOutputStream out = null;
        try
        {
            // The file is placed where Context keeps databases, so the open helper can find it
            // under the same name.
            File databaseFile = getContext().getDatabasePath(databaseFileName);

            //记得先创建文件夹
            File baseFile = new File(databaseFile.getParent());

            if (!baseFile.exists()) {
                baseFile.mkdir();
            }

            //如果文件不存在的话在进行创建
            if (!databaseFile.exists())
            {
                //获得数据库文件的InputStream对象
                in = getContext().getResources().getAssets().open(databaseFileName);

                //创建输出流
                out = new FileOutputStream(databaseFile);

                byte[] buffer = new byte[1024];

                int length = -1;

                //按照缓冲区的大小循环从输入流读取数据并写入到输出流中
                while ((length = in.read(buffer)) != -1)
                {
                    out.write(buffer, 0, length);
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // A partly written file is deleted so the next call sees no file and copies again.
            getContext().getDatabasePath(databaseFileName).delete();
        }
        finally
        {
            try
            {
                //关闭IO
                if (in != null)
                    in.close();

                if (out != null)
                    out.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

    }

    @Override
    public boolean onCreate() {
        // Only the helper is built here; schema creation and upgrades run when a database is first
        // requested.
        mOpenHelper = new DatabaseHelper(getContext());
        return false;
    }

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// 获取表名（也可能是关联表名）
		String tableName;

		// 根据不同的Uri作补加查询
		switch (sURIMatcher.match(uri)) {
			case TABLE:
				tableName = getMainTableName(uri);
				qb.setTables(tableName);
				break;
			case TABLE_ID: {

				// 获取表名
				tableName = getMainTableName(uri);

				// 获取id
				long id = getMainId(uri);

				// 设置
				qb.setTables(tableName);

				// 设定查询条件
				qb.appendWhere("_id" + "=" + id);
			}
				break;

			case MAIN_SUB: {

				// 主表名
				String mainTableName = getMainTableName(uri);

				// 子表名(用于获取id)
				String subTableName = getSubTableName(uri);

				// 获取关联表名
				String relationTableName = NameRule.createRalationTableName(mainTableName, subTableName);

				/**
				 * 查询从表的查询例句 select column1, column2 from subTable , relationTable
				 * where mainTable_id=mainId and subTable_id=relationTable.subTable_id
				 * order by xxx 关联表表名 = 主表表名 + 分割线 + 从表表名 字段表名 = 表名 + 分割线 + 字段名
				 * eg: message表 _id title 1 haha relation表 _id mainTable_id subTable_id
				 * 1 1 1
				 *
				 * haha 1 的 sql语句为 select _id,title from message,message_evaluation where
				 * message_id=1 and message_evaluation.message_id=message.id
				 */

				// 表
				tableName = subTableName + "," + relationTableName;

				// 特别字段
				// 主表和关联表的关联字段
				String mainRelationTableIdColumn = relationTableName + "."
						+ NameRule.createForeignKeyName(mainTableName);
				// 从表和关联表的关联字段
				String subRelationTableIdColumn = relationTableName + "." + NameRule.createForeignKeyName(subTableName);
				// 从表的主键
				String subTableIdColumn = subTableName + "." + "_id";

				// id
				long mainId = getMainId(uri);

				// 设置表名
				qb.setTables(tableName);

				// 设置查询条件
				// 关联表中的主表外键等于该主表id
				qb.appendWhere(mainRelationTableIdColumn + "=" + mainId);
				// 关联表中的从表外键等于从表的主键
				qb.appendWhere(" AND " + subRelationTableIdColumn + "=" + subTableIdColumn);
			}
				break;
			// The second segment is ignored, and the rows come from the first-segment table.
			case TABLE_CUSTOM:
				qb.setTables(getMainTableName(uri));
				break;
		}

		SQLiteDatabase db = mOpenHelper.getReadableDatabase();

		// The URI already fixes the tables, so no GROUP BY, HAVING or LIMIT is applied; projection
		// and sortOrder are passed through from the caller.
		Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder, null);

		return c;
	}

	/**
	 * TODO 有没有批量更新的方法
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		final int match = sURIMatcher.match(uri);

		String tableName;

		int count = 0;
		// Only single-row updates by id are supported; the selection and selectionArgs parameters
		// are ignored, and any other URI shape throws.
		switch (match) {

			case TABLE_ID: {

				// id
				long id = getMainId(uri);

				// 获取表名
				tableName = getMainTableName(uri);

				// 其他查询条件
				String where = "_id" + "=" + id;

				count = db.update(tableName, values, where, null);

				// 发送用户的改变
				if (count > 0) {
					sendNotify(uri);
				}

			}
				break;
			default:
				throw new IllegalArgumentException("Unknown URL " + uri);
		}

		return count;
	}

	/**
	 * SQL创建帮助类
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {

			// The version passed here drives onUpgrade: a database opened with a lower stored
			// version runs each step above its old version.
			super(context, "jfsl.db", null, 19);
		}

		/**
		 * TODO 建表后记得将_id索引，外键索引建立起来 create index XXX_id on XXX (XXX_id);
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			Logger.d(TAG, "creating new launcher database");
			TableBuilder sBuilder = new TableBuilder();

			// Statements run in the order TableBuilder returns them.
			ArrayList<String> mTableSchemas = sBuilder.createSchemas();

			// Locking is turned off only while the schema is built, and the finally block turns it
			// back on even if a statement throws.
			db.setLockingEnabled(false);

			try {
				for (int i = 0; i < mTableSchemas.size(); ++i) {
					String schemaString = mTableSchemas.get(i);
					db.execSQL(schemaString);
				}
			} finally {
				db.setLockingEnabled(true);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			try {
				// Each block runs when oldVersion is below its target, so all later steps run
				// cumulatively and in order. For example, from version 12 the steps for 13 through
				// 19 all run. This first check (old ≤ 3) is the same test as 4 > oldVersion.
				if (3 >= oldVersion) {
					String sql1 = " ALTER TABLE User ADD realName TEXT";
					db.execSQL(sql1);
				}
				if (4 > oldVersion) {
					// The SELECT fails only when the column is missing, and that failure is what
					// triggers the ALTER; when the column exists, nothing changes.
					try {
						String sql = "SELECT limitCount FROM DiscountCart";
						db.execSQL(sql);
					} catch (Exception e) {
						String SQL2 = " ALTER TABLE DiscountCart ADD limitCount int";
						db.execSQL(SQL2);
					}
				}
				if (5 > oldVersion) {
					// The rows in both cart tables are deleted before the new column is added.
					String sql2 = "delete from DiscountCart";
					String sql3 = "delete from User_DiscountCart";
					db.execSQL(sql2);
					db.execSQL(sql3);
					String SQL2 = " ALTER TABLE DiscountCart ADD localCount int";
					db.execSQL(SQL2);
				}
				if (6 > oldVersion) {
					try {
						// If the table is missing, either probe throws SQLiteException and the
						// catch creates the table; otherwise the probe cursor is closed and
						// nothing changes.
						db.execSQL("select count(1) from ServicePhoneMsg");
						db.query("ServicePhoneMsg", new String[]{"count(1)"}, null, null, null, null, null).close();
					} catch (SQLiteException e) {
						e.printStackTrace();
						db.execSQL("CREATE TABLE ServicePhoneMsg(categoryId TEXT,categoryName TEXT,desc TEXT,title TEXT,phone TEXT,targetId TEXT,_id INTEGER PRIMARY KEY)");
					}
				}
				if (7 > oldVersion) {
					db.execSQL("CREATE TABLE IF NOT EXISTS SearchHistory(_id INTEGER PRIMARY KEY AUTOINCREMENT,search_text TEXT,type TEXT,user_id INTEGER,district_id TEXT)");
					db.execSQL("CREATE TABLE IF NOT EXISTS BrowseHistory(_id INTEGER PRIMARY KEY AUTOINCREMENT,target_id TEXT,img_local_path TEXT,img_url TEXT,title TEXT,price TEXT,type TEXT,user_id INTEGER,district_id TEXT)");
					db.execSQL(" ALTER TABLE DiscountGoodsMsg ADD limitCount int");
				}
				if (8 > oldVersion) {
					db.execSQL(" ALTER TABLE DiscountGoodsMsg ADD goodsCount int");
				}
				if (9 > oldVersion) {
					db.execSQL(" ALTER TABLE ChatMessageEntity ADD detailPath TEXT");
					db.execSQL(" ALTER TABLE ChatMessageEntity ADD fkey TEXT");
					db.execSQL(" ALTER TABLE ChatMessageEntity ADD playTime INTEGER");
					db.execSQL(" ALTER TABLE ChatMessageEntity ADD isVoiceUnRead INTEGER");
					db.execSQL(" ALTER TABLE ChatMessageEntity ADD extraInfo TEXT");
					db.execSQL(" CREATE TABLE IF NOT EXISTS FileOfflineMessage(_id INTEGER PRIMARY KEY AUTOINCREMENT, fkey INTEGER," +
							"fileSize INTEGER, filePath TEXT, fileType INTEGER, isDownload INTEGER, lastUpdateTime INTEGER, type INTEGER," +
							"source INTEGER)");
				}
				if (10 > oldVersion) {
					db.execSQL(" ALTER TABLE CollectGoodsMsg ADD districtId TEXT");
				}
				if (11 > oldVersion) {
					db.execSQL(" ALTER TABLE DiscountCartListItemEntity ADD districtId TEXT");
				}
				if (12 > oldVersion) {
					db.execSQL(" ALTER TABLE DiscountCart ADD districtId TEXT");
					db.execSQL("CREATE TABLE IF NOT EXISTS DistrictAddress(_id INTEGER PRIMARY KEY AUTOINCREMENT,DistrictId TEXT,Name TEXT,Preferred TEXT,AddressDetail TEXT,Recvname TEXT,Recvmobile TEXT,Recvzip TEXT)");
				}
				if (13 > oldVersion) {
					// The same probe-then-add pattern as the limitCount step: the column is added
					// only when selecting it fails.
					try {
						String sql = "SELECT StorePhone FROM User";
						db.execSQL(sql);
					} catch (Exception e) {
						db.execSQL(" ALTER TABLE User ADD StorePhone TEXT");
					}
				}

				if (14 > oldVersion) {
					db.execSQL(" ALTER TABLE ChatMessageEntity ADD show INTEGER");
				}
				if (15 > oldVersion) {
					db.execSQL(" ALTER TABLE ChatMessageEntity ADD districtId INTEGER");
					db.execSQL(" ALTER TABLE ChatMessageEntity ADD conversation INTEGER");
				}
				if (16 > oldVersion) {
					db.execSQL(" ALTER TABLE User ADD signature TEXT");
					db.execSQL(" ALTER TABLE ContactEntity ADD signature TEXT");
				}
				if (17 > oldVersion) {
					db.execSQL("CREATE TABLE IF NOT EXISTS ExceptionMsg(_id INTEGER PRIMARY KEY AUTOINCREMENT,dev TEXT,app TEXT,os TEXT,exp TEXT,token TEXT)");
				}
				if (18 > oldVersion) {
					db.execSQL(" CREATE TABLE IF NOT EXISTS MsgCollect(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"ActionName TEXT,CreateTime INTEGER, RecordId TEXT)");
					db.execSQL("ALTER TABLE User ADD level TEXT");
					db.execSQL("ALTER TABLE User ADD score TEXT");
					db.execSQL("ALTER TABLE BrowseHistory ADD orgtype TEXT");
					db.execSQL("ALTER TABLE SearchHistory ADD orgtype TEXT");
				}
				if (19 > oldVersion) {
					db.execSQL("ALTER TABLE ServicePhoneMsg ADD call TEXT");
				}
			} catch (SQLException e) {
				Logger.e(TAG, e.getMessage().toString());
				// Rethrown so the upgrade rolls back and the old version stays for the next open.
				throw e;
			}
        }

		@Override
		public void onOpen(SQLiteDatabase db) {
			// No extra per-open setup is done beyond SQLiteOpenHelper's default.
			super.onOpen(db);
		}
	}
}
