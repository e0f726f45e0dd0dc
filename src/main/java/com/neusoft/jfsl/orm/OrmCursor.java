/*
 * Wraps a database Cursor and turns its current row into an entity object by reflection.
 * getOrmObject walks the class's declared fields, uses NameRule to get each column name, and reads
 * the value with the Cursor getter chosen for that field type. Object-typed fields are restored
 * only as a new instance with its id set. Any reflection failure is logged, and the whole result
 * becomes null instead of a partly filled object. The caller must move the cursor to a row first,
 * since all reads use its current position.
 */
package com.neusoft.jfsl.orm;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.neusoft.jfsl.utils.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Obtain orm object form database,it should pay attention to the database primary key is "_id" and property is "id".
 */
public class OrmCursor extends CursorWrapper {

    private static final String TAG = "OrmCursor";

    /**
     * Field type names map to Cursor getter names. A type not found here is read as an int foreign
     * key in getOrmObject.
     */
    private static final HashMap<String, String> sGetterMap = new HashMap<String, String>();

    static {
        sGetterMap.put(int.class.getName(), "getInt");
        sGetterMap.put(String.class.getName(), "getString");
        sGetterMap.put(long.class.getName(), "getLong");
    }

    public OrmCursor(Cursor cursor) {
        super(cursor);
    }

    /**
     * To create orm object according to column which receive from database.
     * 
     * @param ormClass
     * @return the orm object, or null if it can not be created
     */
    public Object getOrmObject(Class ormClass) {
        ormClass.getSimpleName();
        Object ormObj = null;
        // getDeclaredFields lists only fields declared on ormClass itself, so superclass fields
        // are never filled.
        Field[] fieldArr = ormClass.getDeclaredFields();
        try {
            // ormClass needs an accessible no-argument constructor. If it has none, this throws
            // and the method returns null.
            ormObj = ormClass.newInstance();
            for (int i = 0; i < fieldArr.length; i++) {
                Field field = fieldArr[i];
                field.setAccessible(true);
                Class<?> fieldType = field.getType();
                // A null name means the field is an ArrayList, which has no column, so that field
                // keeps its default value.
                String projectionName = NameRule.createColumnName(field);
                if (null != projectionName) {
                    String methodName = sGetterMap.get(fieldType.getName());
                    if (null != methodName) {
                        // The getter is found by name, for example "getString" with an int
                        // parameter, and then invoked on the wrapped cursor with that column's
                        // index.
                        Method method = Cursor.class.getDeclaredMethod(methodName,
                                new Class[] {int.class});
                        Object value = method
                                .invoke(mCursor, mCursor.getColumnIndex(projectionName));
                        field.set(ormObj, value);
                    } else {
                        // Object field: only the foreign id is restored
                        int result = mCursor.getInt(mCursor.getColumnIndex(projectionName));
                        if (result != -1) {
                            Object sub = fieldType.newInstance();
                            // The referenced type must declare a field named "id" and have a
                            // no-argument constructor, or the whole object fails and comes back
                            // null.
                            Field idField = fieldType.getDeclaredField(NameRule.FIELD_PRIMARY_KEY);
                            idField.setAccessible(true);
                            idField.set(sub, result);
                            field.set(ormObj, sub);
                        }
                    }
                }
            }
        } catch (InstantiationException e) {
            // Every caught failure below logs the error and discards the object built so far.
            // Callers must therefore handle a null result.
            Logger.e(TAG, "Can not create orm object with InstantiationException.");
            ormObj = null;
        } catch (IllegalAccessException e) {
            Logger.e(TAG, "Can not create orm object with IllegalAccessException.");
            ormObj = null;
        } catch (NoSuchMethodException e) {
            Logger.e(TAG, "" + e.getMessage());
            ormObj = null;
        } catch (IllegalArgumentException e) {
            Logger.e(TAG, "" + e.getMessage());
            ormObj = null;
        } catch (InvocationTargetException e) {
            Logger.e(TAG, "" + e.getMessage());
            ormObj = null;
        } catch (NoSuchFieldException e) {
            Logger.e(TAG, "" + e.getMessage());
            ormObj = null;
        }
        return ormObj;
    }

}
