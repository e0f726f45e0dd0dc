/*
 * Holds the ORM settings: the authority string, the database file name and schema version, and the
 * list of entity classes the ORM manages. The classes are added once, in the order listed, by a
 * static initializer when OrmConfig is first loaded. Other ORM code reads these constants and does
 * not change them here.
 */
package com.neusoft.jfsl.orm;

import com.neusoft.jfsl.data.AdEntity;
import com.neusoft.jfsl.data.BrowseHistory;
import com.neusoft.jfsl.data.CPInfo;
import com.neusoft.jfsl.data.ChatMessageEntity;
import com.neusoft.jfsl.data.ChatSearchEntity;
import com.neusoft.jfsl.data.CollShoppingMsg;
import com.neusoft.jfsl.data.CollSlideChildCategory;
import com.neusoft.jfsl.data.CollSlideParentCategory;
import com.neusoft.jfsl.data.CollectGoodsMsg;
import com.neusoft.jfsl.data.ContactEntity;
import com.neusoft.jfsl.data.DiscountCart;
import com.neusoft.jfsl.data.DiscountCartListItemEntity;
import com.neusoft.jfsl.data.DiscountGoodsMsg;
import com.neusoft.jfsl.data.DistrictAddress;
import com.neusoft.jfsl.data.ExceptionMsg;
import com.neusoft.jfsl.data.FileOfflineMessage;
import com.neusoft.jfsl.data.MsgCollect;
import com.neusoft.jfsl.data.NoticeMessageEntity;
import com.neusoft.jfsl.data.SearchHistory;
import com.neusoft.jfsl.data.ServicePhoneMsg;
import com.neusoft.jfsl.data.SlideChildCategory;
import com.neusoft.jfsl.data.SlideParentCategory;
import com.neusoft.jfsl.data.User;

import java.util.ArrayList;

public class OrmConfig {
    public static final String AUTHORITIES = "com.neusoft.jfsl.orm.OrmProvider";
    public static final String DATABASE_NAME = "jfsl.db";
    /**
     * A single integer version for the whole schema, covering every class in sOrmClassList.
     */
    public static final int DATABASE_VERSION = 19;
    /**
     * A public, mutable raw list, so any class can add to it after loading. Order follows the add
     * calls, and a class may appear more than once, because ArrayList does not remove duplicates.
     */
    public static final ArrayList<Class> sOrmClassList = new ArrayList<Class>();
    static {
        // Each entry is a Class whose fields NameRule maps to columns. int, long and String fields
        // become plain columns, other object fields become "<field>_id" columns, and ArrayList
        // fields are skipped.
        sOrmClassList.add(User.class);
        sOrmClassList.add(ChatMessageEntity.class);
        sOrmClassList.add(ChatSearchEntity.class);
        sOrmClassList.add(SlideChildCategory.class);
        sOrmClassList.add(SlideParentCategory.class);
        sOrmClassList.add(DiscountGoodsMsg.class);
        sOrmClassList.add(DiscountCartListItemEntity.class);
        sOrmClassList.add(SlideParentCategory.class);
        sOrmClassList.add(AdEntity.class);
        sOrmClassList.add(DiscountCart.class);
        sOrmClassList.add(CollShoppingMsg.class);
        sOrmClassList.add(CollSlideParentCategory.class);
        sOrmClassList.add(CollSlideChildCategory.class);
        sOrmClassList.add(ContactEntity.class);
        sOrmClassList.add(CollectGoodsMsg.class);
        sOrmClassList.add(CPInfo.class);
        sOrmClassList.add(NoticeMessageEntity.class);
        sOrmClassList.add(ServicePhoneMsg.class);
        sOrmClassList.add(BrowseHistory.class);
        sOrmClassList.add(SearchHistory.class);
        sOrmClassList.add(FileOfflineMessage.class);
        sOrmClassList.add(DistrictAddress.class);
        sOrmClassList.add(ExceptionMsg.class);
        sOrmClassList.add(MsgCollect.class);
    }
}
