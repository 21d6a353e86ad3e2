/*
 * Reads every phone-number row from the contacts provider into SearchBean name and phone pairs,
 * one bean per number. A contact with two numbers therefore appears twice. The shared instance is
 * created lazily on first use.
 */
package com.oblania.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.oblania.bean.SearchBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机通讯录
 */
public class MailListUtils {

    private static MailListUtils instance;

    public static MailListUtils getInstance() {
        if (instance == null) {
            instance = new MailListUtils();
        }
        return instance;
    }

    /** 读取手机联系人：姓名和号码，一个号码一条 */
    public List<SearchBean> getPhoneContacts(Context context) {
        List<SearchBean> list = new ArrayList<SearchBean>();
        Cursor cursor = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
        // query can return null, and in that case the empty list is returned.
        if (cursor == null) {
            return list;
        }
        while (cursor.moveToNext()) {
            // Columns 0 and 1 follow the projection order: name first, then number.
            String phone = cursor.getString(1);
            if (phone == null) {
                continue;
            }
            SearchBean bean = new SearchBean();
            bean.setName(cursor.getString(0));
            // 去掉号码中的空格和横线
            bean.setPhone(phone.replace(" ", "").replace("-", ""));
            list.add(bean);
        }
        cursor.close();
        return list;
    }
}
