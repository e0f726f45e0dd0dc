/*
 * Loads, saves and deletes mapped objects through the Android ContentResolver, addressing tables
 * by URIs built from a fixed provider prefix and each class's simple name. The prepareLoad,
 * prepareSave and prepareDelete factories mostly just capture their arguments in helper objects;
 * the provider work happens later, when the helper's load, save or delete runs. Every helper is an
 * inner class, so all of them share this session's context and its private createUri methods. Most
 * helpers map objects to rows by reflection on a declared int field named id, and an id of -1
 * marks an object that has no stored row.
 */
package com.neusoft.jfsl.orm;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.neusoft.jfsl.utils.Logger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Session{
	
	private static final String TAG = "Session";
	// Content Provider的前缀
	private static final String URI_PREFIX = "content://com.neusoft.jfsl.orm.OrmProvider";		
	// 上下文
	private Context mContext = null;
		
	 /**
	  * 构造函数
	  * @param context 上下文
	  */
	public Session(Context context){
		// Each inner helper reads this context when its load, save or delete runs, not when it is
		// created. Call destroy only after every helper from this session is finished, because
		// after it their getContentResolver calls have no context to use.
		mContext = context;
	}
		
	 /**
	  * 加载对象工厂类
	  * @param mainObj 需要新建加载对象的主对象
	  * @return 加载对象
	  */
	public OrmLoader prepareLoad(Object mainObj){
		// Builds a loader for the single row of mainObj: for a class named Book with id 5 the URI
		// is the prefix followed by /Book/5. getDeclaredField searches only the class itself, so
		// an id field inherited from a superclass is not found. In that case, or when the field
		// can't be read as an int, the error is logged and null is returned, so callers must check
		// the result.
		Class mainClass = mainObj.getClass();
		OrmLoader loader = null;
		try{
			Field idFied = mainClass.getDeclaredField("id");
			idFied.setAccessible(true);
			String mainTableName = mainClass.getSimpleName();
			int mainId = idFied.getInt(mainObj);
			Uri mainUri = createUri(mainTableName, mainId);
			loader = new OrmLoader(mainUri, mainClass);
		}catch(NoSuchFieldException e){
			Logger.e(TAG, "Obj has no id field.");
		}catch(IllegalArgumentException e){
			Logger.e(TAG, "Can not get id.");
		}catch(IllegalAccessException e){
			Logger.e(TAG, "Can not get id with secure problem.");
		}
		return loader;
	}
	
	 /**
	  * 加载对象工厂类，关联表形式
	  * @param mainObj 需要新建加载对象的主对象
	  * @param subClass 主子对象关联关系中的子对象的类
	  * @return 加载对象
	  */
	public OrmLoader prepareLoad(Object mainObj, Class subClass){
		// Relation form: the URI is prefix/Main/Sub/id, e.g. /Book/Author/5 for a Book with id 5
		// and subClass Author. The loader is typed with subClass, so its projection and row
		// mapping follow the sub class's fields. It returns null on the same reflection failures
		// as the single-object form.
		Class mainClass = mainObj.getClass();
		OrmLoader loader = null;
		try{
			String mainTableName = mainClass.getSimpleName();
			String subTableName = subClass.getSimpleName();
			Field idFied = mainClass.getDeclaredField("id");
			idFied.setAccessible(true);
			int mainId = idFied.getInt(mainObj);
			Uri mainUri = createUri(mainTableName, subTableName, mainId);
			loader = new OrmLoader(mainUri, subClass);
		}catch(NoSuchFieldException e){
			Logger.e(TAG, "Obj has no id field.");
		}catch(IllegalArgumentException e){
			Logger.e(TAG, "Can not get id.");
		}catch(IllegalAccessException e){
			Logger.e(TAG, "Can not get id with secure problem.");
		}
		return loader;
	}
		
	 /**
	  * 加载对象工厂类，数据库全部导出
	  * @param mainClass 需要新建加载对象的主对象类
	  * @return 加载对象
	  */
	public OrmLoader prepareLoad(Class mainClass){
		// Whole-table load: the URI has no id, so rows are narrowed only by a selection set on the
		// loader afterwards.
		String mainTableName = mainClass.getSimpleName();
		Uri mainUri = createUri(mainTableName);
		OrmLoader loader = new OrmLoader(mainUri, mainClass);
		return loader;
	}
		
	 /**
	  *保存对象工厂类
	  * @param mainObj 需要新建加载对象的主对象
	  * @return 保存对象
	  */
	public OrmMainObjSaver prepareSave(Object mainObj){
		// Like the other prepareSave and prepareDelete factories, this only stores its arguments
		// in a new helper. Reflection and provider calls happen when save or delete is invoked, so
		// the object's state at that moment is what gets written.
		OrmMainObjSaver saver = new OrmMainObjSaver(mainObj);
		return saver;
	}
	
	 /**
	  * 保存关联关系的对象工厂类
	  * @param mainObj 需要新建加载对象的主对象
	  * @param subItemList 关联关系子对象队列
	  * @param subItemClass 关联关系子对象的类
	  * @return 保存对象
	  */
	public OrmRelationTableSaver prepareSave(Object mainObj, ArrayList subItemList, Class subItemClass){
		OrmRelationTableSaver saver = new OrmRelationTableSaver(mainObj, subItemList, subItemClass);
		return saver;
	}
	
	 /**
	  * 对象集的保存工厂类
	  * @param objList 对象集
	  * @param mainClass 对象对应表的类
	  * @return 保存对象
	  */
	public OrmTableListSaver prepareSave(List objList, Class mainClass){
		OrmTableListSaver saver = new OrmTableListSaver(objList, mainClass);
		return saver;
	}
	
	 /**
	  * 表删除对象工厂类
	  * @param mainClass 需要新建删除对象的主对象类
	  * @return 删除对象
	  */
	public OrmMainTableDeleter prepareDelete(Class mainClass){
		OrmMainTableDeleter deleter = new OrmMainTableDeleter(mainClass);
		return deleter;
	}
	
	 /**
	  * 对象删除对象工厂类
	  * @param mainObj 需要新建删除对象的主对象
	  * @return 删除对象
	  */
	public OrmMainObjDeleter prepareDelete(Object mainObj){
		OrmMainObjDeleter deleter = new OrmMainObjDeleter(mainObj);
		return deleter;
	}
	
	/**
	  * 对象集删除对象工厂类
	  * @param mainClass 需要新建删除对象的主对象类
	  * @param where 需要删除项的删除条件
	  * @param selectionArgs 需要删除项的条件参数
	  * @param field 附加在删除Uri上的字段
	  * @return 删除对象
	  */
	public OrmMainObjsDeleter prepareDelete(Class mainClass,String where,String[] selectionArgs,String field){
		// The where clause and its arguments reach the provider unchanged; field is appended as an
		// extra path segment, giving prefix/Table/field.
		OrmMainObjsDeleter deleter = new OrmMainObjsDeleter(mainClass,where,selectionArgs,field);
		return deleter;
	}
	
	 /**
	  * 表关联删除对象工厂类
	  * @param mainObj 需要新建删除对象的主对象
	  * @param subClass 需要删除关联关系中子对象的类
	  * @return 删除对象
	  */
	public OrmRelationTableDeleter prepareDelete(Object mainObj, Class subClass){
		OrmRelationTableDeleter deleter = new OrmRelationTableDeleter(mainObj, subClass);
		return deleter;
	}
		
	 /**
	  * 释放
	  */
	public void destroy(){
		// Clears the shared context; helpers created earlier still refer to this session but can
		// no longer reach a ContentResolver through it.
		mContext = null;
	}
	
	// 创建全部查询Uri
	private Uri createUri(String mainTableName){
		// Whole-table URI, e.g. prefix/Book; used for full-table loads, table deletes and inserts.
		Uri uri = Uri.parse(URI_PREFIX);
		return Uri.withAppendedPath(uri, mainTableName);
	}
	
	// 创建本表Uri
	private Uri createUri(String mainTableName, int mainId){
		// Single-row URI: ContentUris.withAppendedId adds the id as the last segment, so Book with
		// 5 gives prefix/Book/5.
		Uri uri = Uri.parse(URI_PREFIX);
		uri = Uri.withAppendedPath(uri, mainTableName);
		return ContentUris.withAppendedId(uri, mainId);
	}
	
	// 创建本表带字段的Uri
	private Uri createUri(String mainTableName, String field){
		// Table URI with one extra named segment, e.g. prefix/Book/title; only the conditional
		// multi-row deleter uses it.
		Uri uri = Uri.parse(URI_PREFIX);
		uri = Uri.withAppendedPath(uri, mainTableName);
		return Uri.withAppendedPath(uri, field);
	}
	
	// 创建关联表Uri
	private Uri createUri(String mainTableName, String subTableName, int mainId){
		// Relation URI, e.g. prefix/Book/Author/5, used to load, delete and insert the sub rows
		// linked to main row 5.
		Uri uri = Uri.parse(URI_PREFIX);
		uri = Uri.withAppendedPath(uri, mainTableName);
		uri = Uri.withAppendedPath(uri, subTableName);
		return ContentUris.withAppendedId(uri, mainId);
	}
	
	
	/**
	 * 按条件删除多个对象
	 * 
	 */
	public class OrmMainObjsDeleter{
		
		@SuppressWarnings("unchecked")
		private Class mainClass;
		private String where;
		private String[] selectionArgs;
		private String field;
		
		/**
		 * 构造函数，
		 * @param mainClass 删除对象的类
		 * @param where 删除条件字串
		 * @param selectionArgs 删除条件字串参数
		 * @param field 字段
		 */
		@SuppressWarnings("unchecked")
		public OrmMainObjsDeleter(Class mainClass,String where,String[] selectionArgs,String field){
			// 保存本类成员信息
			this.mainClass = mainClass;
			this.where = where;
			this.selectionArgs = selectionArgs;
			this.field = field;
		}
		
		 /**
		  * 删除
		  * @return 删除行数
		  */
		@SuppressWarnings("unchecked")
		public int delete(){
			// Returns the row count the provider reports; where and selectionArgs are passed
			// through exactly as given to the constructor.
			String mainTableName = mainClass.getSimpleName();
			ContentResolver resolver = mContext.getContentResolver();
			// 生成删除URI
			Uri deleteUri = createUri(mainTableName,field);
			
			// 进行删除操作
			int deleteCount = resolver.delete(deleteUri, where, selectionArgs);
			
			return deleteCount;
		}
	}
	
	
	/**
	 * 数据库某关联表的删除对象，类生成对象后可以直接调用此类删除数据库表内特定的数据内容
	 * 
	 */
	public class OrmRelationTableDeleter{
		
		private Object mMainObj = null;;
		@SuppressWarnings("unchecked")
		private Class mSubClass = null;;
		
		/**
		 * 构造函数，
		 * @param mainObj 删除对象的主对象
		 * @param subClass 删除对象的子对象类
		 */
		@SuppressWarnings("unchecked")
		public OrmRelationTableDeleter(Object mainObj, Class subClass){
			// 保存本类成员信息
			mMainObj = mainObj;
			mSubClass = subClass;
		}
		
		 /**
		  * 删除
		  * @return 删除行数
		  */
		public int delete(){
			@SuppressWarnings("unchecked")
			Class mainClass = mMainObj.getClass();
			int deleteCount = 0;
			String mainTableName = mainClass.getSimpleName();
			String subTableName = mSubClass.getSimpleName();
			// 获取要删除项的主对象id
			ContentResolver resolver = mContext.getContentResolver();
			try{
				// The main object's id picks the relation rows to remove, all of them under
				// prefix/Main/Sub/id with no extra selection.
				Field idFied = mainClass.getDeclaredField("id");
				idFied.setAccessible(true);
				int mainId = idFied.getInt(mMainObj);
				
				// An id of -1 means the main object has no stored row, so there are no relation
				// rows; 0 is returned without calling the provider.
				if(mainId == -1){
					return deleteCount;
				}
				
				// 生成删除关联URI
				Uri deleteUri = createUri(mainTableName, subTableName, mainId);
				
				// 进行删除操作
				deleteCount = resolver.delete(deleteUri, null, null);
			}catch(NoSuchFieldException e){
				// Reflection failures are only logged at debug level, and delete then returns 0,
				// the same as when nothing matched.
				Logger.d(TAG, "Can not delete " + e);
			}catch(IllegalArgumentException e){
				Logger.d(TAG, "Can not delete " + e);
			}catch(IllegalAccessException e){
				Logger.d(TAG, "Can not delete " + e);
			}
			
			return deleteCount;
		}
	}
	
	/**
	 * 数据库某表的删除对象，类生成对象后可以直接调用此类删除数据库表内所有数据内容
	 * 
	 */
	public class OrmMainTableDeleter{
		
		@SuppressWarnings("unchecked")
		private Class mMainClass = null;;
		
		/**
		 * 构造函数，
		 * @param mainClass 删除对象的类
		 */
		@SuppressWarnings("unchecked")
		public OrmMainTableDeleter(Class mainClass){
			mMainClass = mainClass;
		}
		
		 /**
		  * 删除
		  * @return 删除行数
		  */
		public int delete(){
			// Removes every row of the class's table: the URI carries no id and both the selection
			// and its arguments are null.
			ContentResolver resolver = mContext.getContentResolver();
			String mainTableName = mMainClass.getSimpleName();
			Uri deleteUri = createUri(mainTableName);
			int deleteCount = resolver.delete(deleteUri, null, null);
			return deleteCount;
		}
	}
	
	/**
	 * 数据表单项对象的删除类，类生成对象后可以直接调用此类删除数据库表内特定项数据内容
	 * 
	 */
	public class OrmMainObjDeleter{
		
		private Object mMainObj = null;;
		
		/**
		 * 构造函数，
		 * @param mainObj 删除对象的主对象
		 */
		public OrmMainObjDeleter(Object mainObj){
			mMainObj = mainObj;
		}
		
		 /**
		  * 删除
		  * @return 是否成功删除
		  */
		@SuppressWarnings("unchecked")
		public boolean delete(){
			Class mainClass = mMainObj.getClass();
			boolean isDeleteSuccess = false;
			String mainTableName = mainClass.getSimpleName();
			ContentResolver resolver = mContext.getContentResolver();
			try{
				// 获取要删除项的主对象id
				Field idFied = mainClass.getDeclaredField("id");
				idFied.setAccessible(true);
				int mainId = idFied.getInt(mMainObj);
				
				// Only objects with a stored id are deleted; for -1 the method returns false
				// without calling the provider. Success means the provider reported at least one
				// deleted row for prefix/Table/id.
				if(mainId != -1){
					// 生成删除URI
					Uri deleteUri = createUri(mainTableName, mainId);
								
					// 进行删除操作
					int deleteCount = resolver.delete(deleteUri, null, null);
					if(deleteCount > 0){
						isDeleteSuccess = true;
					}else{
						isDeleteSuccess = false;
					}

				}	
			}catch(NoSuchFieldException e){
				Logger.d(TAG, "Can not delete " + e);
			}catch(IllegalArgumentException e){
				Logger.d(TAG, "Can not delete " + e);
			}catch(IllegalAccessException e){
				Logger.d(TAG, "Can not delete " + e);
			}
			
			return isDeleteSuccess;
		}
	}
	
	/**
	 * 数据单项保存类
	 * 
	 */
	public class OrmMainObjSaver{
		
		private Object mMainObj = null;

		/**
		 * 构造函数，
		 * @param mainObj 需保存的对象
		 */
		public OrmMainObjSaver(Object mainObj){
			mMainObj = mainObj;
		}
		
		 /**
		  * 保存数据，若主键不存在，则新建记录
		  * @return 保存后生成的数据
		  */
		@SuppressWarnings("unchecked")
		public <T> T save(){
			Class mainClass = mMainObj.getClass();
			Object returnObj = null;
			String mainTableName = mainClass.getSimpleName();
			ContentResolver resolver = mContext.getContentResolver();
			try{
				Field idFied = mainClass.getDeclaredField("id");
				idFied.setAccessible(true);
				int mainId = idFied.getInt(mMainObj);
				int updateCount = 0;
				
				// Update first: with a stored id, the row at prefix/Table/id is overwritten with
				// all mapped columns, and a positive count returns the object as it is.
				if(mainId != -1){
					// 生成更新URI
					Uri updateUri = createUri(mainTableName, mainId);
					ContentValues mainValues = createContentValues(mMainObj);
					
					updateCount = resolver.update(updateUri, mainValues, null, null);
					if(updateCount > 0){
						returnObj = mMainObj;
					}
				}
				
				// Falls back to an insert when the id was -1 or the update matched no row; e.g. an
				// object with id 5 whose row no longer exists is inserted again from its current
				// fields.
				if(updateCount == 0){
					Uri insertUri = createUri(mainTableName);
					ContentValues mainValues = createContentValues(mMainObj);
					// An _id entry of -1 is dropped so the insert carries no id; an object whose
					// update missed keeps its own id in the inserted values.
					if (mainValues.getAsInteger("_id").equals(-1)) {
						mainValues.remove("_id");
					}
					Uri insertReturnUri = resolver.insert(insertUri, mainValues);
					if(insertReturnUri != null){
					// The new id is parsed from the last segment of the returned URI and written
					// back into the object's id field, so a later save of the same object becomes
					// an update. When insert returns null, the object is not returned.
					int insertReturnId = (int)ContentUris.parseId(insertReturnUri);
					
					idFied.set(mMainObj, insertReturnId);
					
					returnObj = mMainObj;
					}
				}
			}catch(NoSuchFieldException e){
				Logger.d(TAG, "Can not save " + e);
			}catch(IllegalArgumentException e){
				Logger.d(TAG, "Can not save " + e);
			}catch(IllegalAccessException e){
				Logger.d(TAG, "Can not save " + e);
			}
			// The unchecked cast lets callers receive the object as their own type; the result is
			// null on any reflection failure or when neither update nor insert succeeded.
			return (T) returnObj;
		}
		
		 //创建ContentValues（用于保存时进行调用）
		private ContentValues createContentValues(Object obj){
			ContentValues values = new ContentValues();
			try{
				Class objClass = obj.getClass();
				Field[] fieldArray = objClass.getDeclaredFields();
				// One entry per declared field that NameRule.createColumnName maps to a column;
				// fields for which it returns null are skipped.
				for(int i=0; i<fieldArray.length; i++){
					Field field = fieldArray[i];
					String cName = NameRule.createColumnName(field);
					if(cName != null) {
						Class fieldClass = field.getType();
						field.setAccessible(true);
						Object fieldValue = field.get(obj);
						
						// Fields whose type name is listed in NameRule.sBaseType are stored as
						// their toString text, or null when unset, so an int field holding 3 is
						// stored as "3".
						if(NameRule.sBaseType.contains(fieldClass.getName())){
							values.put(cName, fieldValue==null ? null : fieldValue.toString());
						}else{
							// Any other field type is treated as a reference to another mapped
							// object and stored as that object's id, or -1 when the reference is
							// null; e.g. an Author field whose object has id 7 stores 7.
							int fieldId = -1;
							if(fieldValue != null){
								Field idField = fieldClass.getDeclaredField("id");
								idField.setAccessible(true);
								fieldId = idField.getInt(fieldValue);
							}
							values.put(cName, fieldId);
						}
					}
				}
			}catch(IllegalArgumentException e){
				// On a reflection failure the whole result becomes null instead of a partial set
				// of columns.
				values = null;
				Logger.e(TAG, "Can not create content values " + e);
			}catch(IllegalAccessException e){
				values = null;
				Logger.e(TAG, "Can not create content values " + e);
			}catch(NoSuchFieldException e){
				values = null;
				Logger.e(TAG, "Can not create content values " + e);
			}
			return values;
		}
	}
	
	/**
	 * 数据关联表保存类
	 * 
	 */
	public class OrmRelationTableSaver{
		
		private Object mMainObj = null;
		private ArrayList mItemList = null;
		@SuppressWarnings("unchecked")
		private Class mSubClass;

		/**
		 * 构造函数，
		 * @param mainObj 需保存的对象
		 * @param itemList 需保存的对象集
		 * @param subClass 需保存的对象的类
		 */
		@SuppressWarnings("unchecked")
		public OrmRelationTableSaver(Object mainObj, ArrayList itemList, Class subClass){
			mMainObj = mainObj;
			mItemList = itemList;
			mSubClass = subClass;
		}
		
		 /**
		  * 保存数据，先删除原有关联数据再重新插入
		  * @return 保存后生成的数据个数
		  */
		@SuppressWarnings("unchecked")
		public int save(){
			Class mainClass = null;
			Class subClass = null;
			Field mainIdField = null;
			Field subIdField = null;
			int mainId = -1;
			int returnValue = 0;
			// A null item list saves nothing and returns 0.
			if(mItemList != null){
				try{
					ContentResolver resolver = mContext.getContentResolver();
					// 获取主元素id和表名
					mainClass = mMainObj.getClass();
					mainIdField = mainClass.getDeclaredField("id");
					mainIdField.setAccessible(true);
					mainId = mainIdField.getInt(mMainObj);
					String mainTableName = mainClass.getSimpleName();
					// 获取子元素id和表名
					subClass = mSubClass;
					// The sub class must declare its own id field too; it is read from every list
					// item, so Field.getInt throws IllegalArgumentException for an item of another
					// class.
					subIdField = subClass.getDeclaredField("id");
					subIdField.setAccessible(true);
					String subTableName = subClass.getSimpleName();
					
					// Relations are replaced, not merged: every row under prefix/Main/Sub/id is
					// deleted first, then one row is inserted per list item. With a main id of -1
					// nothing is deleted or inserted and 0 is returned.
					if(mainId != -1){
						// 生成删除关联表Uri
						Uri deleteUri = createUri(mainTableName, subTableName, mainId);
						// 删除源关联数据库
						resolver.delete(deleteUri, null, null);
						// 生成保存关联表Uri
						Uri insertUri = createUri(mainTableName, subTableName, mainId);
						ContentValues mainValues = new ContentValues();
						Object subObj = null;
						// 获取子数据id外键名
						String subTableForeignName = NameRule.createForeignKeyName(subTableName);
						// 插入新关联数据
						for(int i=0; i<mItemList.size(); i++){
							subObj = mItemList.get(i);
							// The same ContentValues is reused, so it is cleared before each item;
							// an item with id -1 is inserted with no values at all.
							mainValues.clear();
							int subId = subIdField.getInt(subObj);
							if(subId != -1){
								mainValues.put(subTableForeignName, subId);
							}
							
							Uri insertReturnUri = resolver.insert(insertUri, mainValues);
							if(insertReturnUri != null){
								// Counts only inserts for which the provider returned a URI; e.g.
								// three items with two successful inserts return 2.
								returnValue += 1;
							}
						}
					}
		
				}catch(NoSuchFieldException e){
					Logger.d(TAG, "Can not save object " + e);
				}catch(IllegalArgumentException e){
					Logger.d(TAG, "Can not save object " + e);
				}catch(IllegalAccessException e){
					Logger.d(TAG, "Can not save object " + e);
				}
			}
			return returnValue;
		}
	}
	
	
	/**
	 * 数据集对象保存类
	 * 
	 */
	public class OrmTableListSaver{
		
		private List mItemList = null;
		@SuppressWarnings("unchecked")
		private Class mMainClass;

		/**
		 * 构造函数，
		 * @param itemList 需保存的对象集合
		 * @param mainClass 需保存的对象集合的类
		 */
		@SuppressWarnings("unchecked")
		public OrmTableListSaver(List itemList, Class mainClass){
			mItemList = itemList;
			mMainClass = mainClass;
		}
		
		
		 /**
		  * 保存数据，若主键已经存在，则覆盖数据
		  */
		@SuppressWarnings("unchecked")
		public void save(){
			Class mainClass = null;
			// A null list is ignored. Otherwise each item is either updated in place or queued,
			// and all queued items go to the provider in a single bulkInsert at the end.
			if(mItemList != null){
				// 获取表名
				mainClass = mMainClass;
				String mainTableName = mainClass.getSimpleName();
				Object listObj = null;
				ContentResolver resolver = mContext.getContentResolver();
				ContentValues[] valuesList = null;
				try{
					Field idFied = mainClass.getDeclaredField("id");
					idFied.setAccessible(true);
					int mainId = -1;
					ArrayList<ContentValues> insertValuesList = new ArrayList<ContentValues>();

					for(Iterator it = mItemList.iterator(); it.hasNext(); ){
						listObj = it.next();
						mainId = idFied.getInt(listObj);
						int updateCount = 0;
						// Items with a stored id are updated one by one at prefix/Table/id; items
						// with id -1, or whose update matched no row, are queued for the bulk
						// insert.
						if(mainId != -1){
							// 生成更新URI
							Uri updateUri = createUri(mainTableName, mainId);
							ContentValues mainValues = createContentValues(listObj);
							
							updateCount = resolver.update(updateUri, mainValues, null, null);
						}					
						if(updateCount == 0){
							ContentValues mainValues = createContentValues(listObj);
							// As in the single-object saver, an _id of -1 is removed from the
							// values; the ids the provider assigns on bulkInsert are not copied
							// back into these objects.
							if (mainValues.getAsInteger("_id").equals(-1)) {
								mainValues.remove("_id");
							}
							insertValuesList.add(mainValues);
						}
					}
					
					// The array is sized to the queue, so with no queued items bulkInsert is
					// called with an empty array.
					Uri compatibleInsertUri = createUri(mainTableName);
					valuesList = new ContentValues[insertValuesList.size()];
					resolver.bulkInsert(compatibleInsertUri, insertValuesList.toArray(valuesList));
	
				}catch(NoSuchFieldException e){
					// A reflection failure stops the loop: updates already sent stay applied and
					// queued inserts are never sent.
					Logger.d(TAG, "Can not save " + e);
				}catch(IllegalArgumentException e){
					Logger.d(TAG, "Can not save " + e);
				}catch(IllegalAccessException e){
					Logger.d(TAG, "Can not save " + e);
				}
			}
		}
		
		/**
		 * Same column mapping as the single-object saver: base types as text, object references as
		 * their id or -1, and null for the whole result on a reflection failure.
		 */
		private ContentValues createContentValues(Object obj){
			ContentValues values = new ContentValues();
			try{
				Class objClass = obj.getClass();
				Field[] fieldArray = objClass.getDeclaredFields();
				for(int i=0; i<fieldArray.length; i++){
					Field field = fieldArray[i];
					String cName = NameRule.createColumnName(field);
					if(cName != null) {
						Class fieldClass = field.getType();
						field.setAccessible(true);
						Object fieldValue = field.get(obj);
						
						if(NameRule.sBaseType.contains(fieldClass.getName())){
							values.put(cName, fieldValue==null ? null : fieldValue.toString());
						}else{
							int fieldId = -1;
							if(fieldValue != null){
								Field idField = fieldClass.getDeclaredField("id");
								idField.setAccessible(true);
								fieldId = idField.getInt(fieldValue);
							}
							values.put(cName, fieldId);
						}
					}
				}
			}catch(IllegalArgumentException e){
				values = null;
				Logger.e(TAG, "Can not create content values " + e);
			}catch(IllegalAccessException e){
				values = null;
				Logger.e(TAG, "Can not create content values " + e);
			}catch(NoSuchFieldException e){
				values = null;
				Logger.e(TAG, "Can not create content values " + e);
			}
			
			return values;
		}
	}
	
	/**
	 * 加载类，用于将从加载工厂类中生成的加载对象
	 * 
	 */
	public class OrmLoader{
		// 主表查询Uri
		private Uri mMainUri = null;
		@SuppressWarnings("unchecked")
		// 主表Class
		private Class mMainClass = null;
		@SuppressWarnings("unchecked")
		// 主表
		public HashMap<String, Uri> mColumnUriMap = new HashMap<String, Uri>();
		// 查询删选条件
		private String mSelection = null;
		// 查询条件参数
		private String[] mSelectionArgs = null;
		// 查询顺序
		private String mOrder = null;
		
	
		/**
		  * 保存构造函数参数信息
		  * @param url 加载资源uri地址
		  * @param objClass 被加载对象的class
		  */
		@SuppressWarnings("unchecked")
		public OrmLoader(Uri url, Class objClass){
			// Holds the URI and the class used to map rows; selection, arguments and order stay
			// null until set, which queries every row the URI addresses.
			mMainUri = url;
			mMainClass = objClass;
		}
		
		
		/**
		  * 加载数据
		  * @return 加载后数据队列
		  */
		public ArrayList load(){		
			// Each call runs a fresh query; no results are kept between calls.
			ArrayList objList = loadMainObject();
			return objList;
		}
		
		/**
		  * 加载的首个数据
		  * @return 加载后数据
		  */
		public <T> T loadFirst(){		
			Object tmpObj = null;
			
			// Queries and converts every matching row, then keeps only the first; a selection or
			// order set beforehand decides which row that is. Returns null when no row matches.
			ArrayList objList = loadMainObject();
			if(objList.size() > 0){
				tmpObj = objList.get(0);
			}			
			return (T) tmpObj;
		}
		
		/**
		  * 设置加载数据删选条件
		  * @param selection 删选条件字串
		  * @param selectionArgs 删选条件参数集合
		  * @return 自身
		  */
		public OrmLoader setSelection(String selection, String[] selectionArgs){	
			// Returns this so calls chain before loading, e.g.
			// prepareLoad(Book.class).setSelection(...).setOrder(...).load(); the values apply to
			// every later load on this loader.
			mSelection = selection;
			mSelectionArgs = selectionArgs;
			return this;
		}
		
		/**
		  * 设置排列顺序
		  * @param order 排列顺序字段
		  * @return 自身
		  */
		public OrmLoader setOrder(String order){	
			mOrder = order;
			return this;
		}
		
		// 加载主数据
		@SuppressWarnings("unchecked")
		private ArrayList loadMainObject(){
			ArrayList objList = new ArrayList();
			ContentResolver resolver = mContext.getContentResolver();
			// Columns come from the mapped class's own fields, qualified by table name, so each
			// row can be turned back into an instance of mMainClass.
			String[] mainProjection = createProjection(mMainClass);
			try{
				OrmCursor ormCursor = new OrmCursor(resolver.query(mMainUri, mainProjection, mSelection, mSelectionArgs, mOrder));
				try{
				// OrmCursor turns each row into an instance of mMainClass, appended in cursor
				// order; the finally block closes the cursor even if a conversion fails.
				while(ormCursor!= null && !ormCursor.isClosed() && ormCursor.moveToNext()){
					Object obj = ormCursor.getOrmObject(mMainClass);
					objList.add(obj);
				}
				}finally{
					ormCursor.close();
				}
			}catch(SQLiteException ex){
				
			}
			// A SQLiteException is swallowed, so the caller gets the rows read so far, and an
			// empty list when the query itself failed.
			return objList;
		}
		
		/**
		 * Runs a query with caller-chosen columns on this loader's URI and returns one map per
		 * row, keyed by column name; the loader's own selection and order are not used here.
		 */
		public List<Map<String, String>> loadCustomColumns(String[] projection, String selection, String groupBy, String[] selectionArgs, String sortOrder){
			ContentResolver resolver = mContext.getContentResolver();
			String where;
			// 通过拼接条件字串实现group by
			if(groupBy != null && !"".equals(groupBy)){
				where = "1=1 AND "+selection+") GROUP BY("+groupBy;
			}else{
				where = selection;
			}
			// With groupBy set, where is spliced text: selection a=? and groupBy b give 1=1 AND
			// a=?) GROUP BY(b, which only forms valid SQL when placed inside an enclosing pair of
			// parentheses.
			Uri uri = mMainUri;
			String temSelection = where;
			String[] temSelectionArgs = selectionArgs;
			String temSortOrder = sortOrder;
			
			OrmCursor ormCursor = new OrmCursor(resolver.query(uri, projection, temSelection, temSelectionArgs, temSortOrder));
			try{
			// Every value is read with getString, so numbers come back as their text form; the
			// cursor is closed in finally once the list is built or a read fails.
			Cursor cursor = ormCursor.getWrappedCursor();
			String[] columnNames = cursor.getColumnNames();
			
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			while (cursor.moveToNext())
            {
				Map<String, String> map = new HashMap<String, String>();
               for(String name : columnNames){
                   map.put(name, cursor.getString(cursor.getColumnIndex(name)));
               }
               list.add(map);
            }
			return list;
			}finally{
				ormCursor.close();
			}
		}
		
		// 创建查询对象
		@SuppressWarnings("unchecked")
		private String[] createProjection(Class objClass){
			ArrayList<String> projectionList = new ArrayList<String>();
			String tableName = objClass.getSimpleName();
			// Builds the projection from declared fields that NameRule maps to a column, each
			// qualified with the table name by createProjectionName; fields without a column are
			// skipped.
			Field[] fieldArrary = objClass.getDeclaredFields();
			for(int i=0; i<fieldArrary.length; i++){
				Field field = fieldArrary[i];
				String columeName = NameRule.createColumnName(field);
				if(columeName != null){
					String projectionName = NameRule.createProjectionName(columeName, tableName);
					projectionList.add(projectionName);
				}
			}
			String[] projection = new String[projectionList.size()];
			projectionList.toArray(projection);
			
			return projection;
		}
	}
}
