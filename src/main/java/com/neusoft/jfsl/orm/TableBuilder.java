/*
 * Builds SQLite CREATE TABLE statements. Each distinct class in OrmConfig.sOrmClassList gets a
 * table named after its simple class name, with an autoincrement primary key and one column for
 * each field that NameRule names. String fields become TEXT and all other types become INTEGER.
 * Each pair in sRelations then gets a link table that holds the two foreign keys.
 */
package com.neusoft.jfsl.orm;

import com.neusoft.jfsl.data.CollSlideChildCategory;
import com.neusoft.jfsl.data.CollSlideParentCategory;
import com.neusoft.jfsl.data.DiscountCart;
import com.neusoft.jfsl.data.SlideChildCategory;
import com.neusoft.jfsl.data.SlideParentCategory;
import com.neusoft.jfsl.data.User;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * 建表语句：OrmConfig中每个类一张表（列名按NameRule生成），另加数据控制类用到的关联表
 */
public class TableBuilder {

	/** 关联表 主表_从表(_id, 主表_id, 从表_id) */
	private static final Class[][] sRelations = {
			{ User.class, DiscountCart.class },
			{ SlideParentCategory.class, SlideChildCategory.class },
			{ CollSlideParentCategory.class, CollSlideChildCategory.class } };

	/**
	 * Returns the statements in order, entity tables first in list order and then relation tables;
	 * it does not run them.
	 */
	public ArrayList<String> createSchemas() {
		ArrayList<String> schemas = new ArrayList<String>();
		// 列表中重复的类只建一次表
		for (Class ormClass : new LinkedHashSet<Class>(OrmConfig.sOrmClassList)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE " + ormClass.getSimpleName() + "("
					+ NameRule.COLUMN_PRIMARY_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Field field : ormClass.getDeclaredFields()) {
				String column = NameRule.createColumnName(field);
				// Skips fields that NameRule gives no name, and the field mapped to the primary
				// key column, which the table header already declares.
				if (column != null && !NameRule.COLUMN_PRIMARY_KEY.equals(column)) {
					// Any type other than String, including long, boolean or float, is given an
					// INTEGER column.
					sql.append(",").append(column).append(String.class == field.getType() ? " TEXT" : " INTEGER");
				}
			}
			schemas.add(sql.append(")").toString());
		}
		for (Class[] relation : sRelations) {
			String main = relation[0].getSimpleName();
			String sub = relation[1].getSimpleName();
			schemas.add("CREATE TABLE " + NameRule.createRalationTableName(main, sub) + "("
					+ NameRule.COLUMN_PRIMARY_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ NameRule.createForeignKeyName(main) + " INTEGER," + NameRule.createForeignKeyName(sub) + " INTEGER)");
		}
		return schemas;
	}
}
