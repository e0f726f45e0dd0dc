package com.neusoft.jfsl.orm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * 命名规则
 */
public class NameRule {

    public static final String FIELD_PRIMARY_KEY = "id";
    public static final String COLUMN_PRIMARY_KEY = "_" + FIELD_PRIMARY_KEY;

    private static final String SEPARATOR_UNDER_LINE = "_";
    private static final String SEPARATOR_DOT = ".";
    private static final String SEPARATOR_BLANK = " ";
    private static final String KEY_WORD_AS = " as ";

    /**
     * Keys must match the getter map in OrmCursor. A base type missing there is read as a foreign
     * key instead.
     */
    public static final HashSet<String> sBaseType = new HashSet<String>();
    static {
        sBaseType.add(int.class.getName());
        sBaseType.add(long.class.getName());
        sBaseType.add(String.class.getName());
    }

    /**
     * @param baseName short name of class name, like Person
     * @return database foreign key name, like Person_id
     */
    public static String createForeignKeyName(String baseName) {
        return baseName + COLUMN_PRIMARY_KEY;
    }

    /**
     * @param mainTableName
     * @param subTableName
     * @return mainTableName_subTableName
     */
    public static String createRalationTableName(String mainTableName, String subTableName) {
        return mainTableName + SEPARATOR_UNDER_LINE + subTableName;
    }

    /**
     * @param table like person
     * @return like person.id as id
     */
    public static String createProjectionName(String col, String table) {
        // Example: ("name", "person") gives "person.name as name".
        return table + SEPARATOR_DOT + col + KEY_WORD_AS + col;
    }

    /**
     * @param field
     * @return field name if field is base type attribute,else foreign key name
     */
    public static String createColumnName(Field field) {
        // int, long and String fields map to their own name, and "id" maps to "_id". Any other
        // type except exactly ArrayList maps to name plus "_id", e.g. field owner gives owner_id.
        // ArrayList returns null, meaning no column. Integer and boolean fields count as object
        // types here.
        String resultName = null;
        String fieldTypeName = field.getType().getName();
        String fieldName = field.getName();
        if (sBaseType.contains(fieldTypeName)) {
            resultName = fieldName;
            if (FIELD_PRIMARY_KEY.equals(fieldName)) {
                resultName = COLUMN_PRIMARY_KEY;
            }
        } else if (!ArrayList.class.getName().equals(fieldTypeName)) {
            /*
             * Field is object type attribute,like Person object,
             * but Array type not to hold attribute relation
             */
            resultName = createForeignKeyName(fieldName);
        }
        return resultName;
    }

}
