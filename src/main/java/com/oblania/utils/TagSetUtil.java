/*
 * Turns tag titles into Tag objects and hands them to a TagListView with black 12-size text,
 * checking the first tag by default. One overload splits a '|'-separated string and the other
 * takes a ready list. Both build tags with the same loop, and the shared instance comes from
 * getInstance.
 */
package com.oblania.utils;

import android.text.TextUtils;

import com.oblania.businesshandgo.R;
import com.view.tagview.Tag;
import com.view.tagview.TagListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 福利标签填充
 */
public class TagSetUtil
{
    private static TagSetUtil utils;

    public static TagSetUtil getInstance()
    {
        if(utils==null)
            utils=new TagSetUtil();
        return utils;
    }

    public void setTag(String text, TagListView tagView)
    {
            List<Tag> data=new ArrayList<>();
            if(!TextUtils.isEmpty(text))
            {
                // The character class makes '|' a literal separator rather than regex alternation,
                // so "a|b|c" gives three titles; split drops trailing empty pieces.
                String[] strAry = text.split("[|]");
                List<String> tagsWelfare= Arrays.asList(strAry);
                List<String> tagsSelected=new ArrayList<>();

                // With i fixed at 0 the bound is the full size, so every title becomes a Tag.
                for(int i=0,j=i; j<tagsWelfare.size()-i; j++)
                {
                    Tag t=new Tag();
                    t.setTitle(tagsWelfare.get(j));
                    if(j==0)
                        t.setChecked(true);//默认选中第一项
                    data.add(t);
                }
                tagView.setTagViewTextColorRes(R.color.black_text);
                tagView.setTagViewTextSize(12);
            }
            // Null or empty text still reaches here with an empty list, which clears the view
            // without restyling it.
            tagView.setTags(data);
    }
    public void setTag(List<String> tagsWelfare,TagListView tagView)
    {
        List<Tag> data=new ArrayList<>();
        List<String> tagsSelected=new ArrayList<>();

        for(int i=0,j=i;j<tagsWelfare.size()-i;j++)
        {
            Tag t=new Tag();
            t.setTitle(tagsWelfare.get(j));
            if(j==0)
                t.setChecked(true);//默认选中第一项
            data.add(t);
        }
        tagView.setTagViewTextColorRes(R.color.black_text);
        tagView.setTagViewTextSize(12);
        tagView.setTags(data);
    }

}
