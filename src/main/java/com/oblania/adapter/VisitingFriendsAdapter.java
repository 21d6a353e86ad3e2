/*
 * An adapter that lists users grouped by sort letter, with a letter header on the first row of
 * each group and an optional action button per row. The button is shown only when the
 * constructor's mark is 2. Its label and click action depend on the user's make and isFriends
 * values, and clicks are forwarded to the listener set through setOnItemActionListener. The
 * SectionIndexer lookups decide which rows show the header, so the list must already be sorted
 * with equal letters next to each other.
 */
package com.oblania.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dalravel.interfaces.OnVisitingFriendsItemActionListener;
import com.oblania.bean.UserSortModel;
import com.oblania.businesshandgo.R;
import com.oblania.widget.CircleImageView;

import java.util.List;

public class VisitingFriendsAdapter extends BaseAdapter implements SectionIndexer {

    private List<UserSortModel> list = null;
    private Context mContext;
    /**
     * Only the value 2 makes the action button visible; any other value hides it on every row.
     */
    private int mark;

    public VisitingFriendsAdapter(Context mContext, List<UserSortModel> list, int mark) {
        this.mContext = mContext;
        this.list = list;
        this.mark = mark;
    }

    /**
     * The given list replaces the current reference as is, and the rows are redrawn at once.
     */
    public void updateListView(List<UserSortModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ResourceAsColor")
    public View getView(final int position, View view, ViewGroup arg2) {
        final UserSortModel bean = list.get(position);
        ViewHolder viewHolder = null;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.user_sort_item, null);
            viewHolder.user_avatar = (CircleImageView) view.findViewById(R.id.user_avatar);
            viewHolder.user_name = (TextView) view.findViewById(R.id.user_name);
            viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
            viewHolder.btn_add = (TextView) view.findViewById(R.id.btn_add);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Visibility is set on every bind because views are recycled between rows.
        if (mark == 2) {
            viewHolder.btn_add.setVisibility(View.VISIBLE);
        } else {
            viewHolder.btn_add.setVisibility(View.GONE);
        }
        // When make is 0 the button reads 邀请 and calls onInvitationFriendsClick. Otherwise
        // isFriends 0 gives 添加 with onAddFriendsClick, and 1 gives 已添加 with no click listener. For
        // any other isFriends value the button keeps the text, colours and listener from the row
        // that last used this view.
        if (bean.getUser().getMake() == 0) {
            viewHolder.btn_add.setTextColor(mContext.getResources().getColor(R.color.white));
            viewHolder.btn_add.setBackgroundResource(R.drawable.btn_shape_bg);
            viewHolder.btn_add.setText("邀请");
            viewHolder.btn_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is looked up when the click happens, so it may be set after the
                    // rows are bound.
                    if (null != onItemActionListener) {
                        onItemActionListener.onInvitationFriendsClick(bean.getUser());
                    }
                }
            });
        } else
            switch (bean.getUser().getIsFriends()) {
                case 0:
                    viewHolder.btn_add.setTextColor(mContext.getResources().getColor(R.color.white));
                    viewHolder.btn_add.setBackgroundResource(R.drawable.btn_shape_bg);
                    viewHolder.btn_add.setText("添加");
                    viewHolder.btn_add.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (null != onItemActionListener) {
                                onItemActionListener.onAddFriendsClick(bean.getUser());
                            }
                        }
                    });
                    break;
                case 1:
                    viewHolder.btn_add.setTextColor(mContext.getResources().getColor(R.color.grey_black_text));
                    viewHolder.btn_add.setBackgroundResource(R.color.transparent);
                    viewHolder.btn_add.setOnClickListener(null);
                    viewHolder.btn_add.setText("已添加");
                    break;
            }
        viewHolder.user_name.setText(bean.getUser().getName());

        // For a list with sort letters A, A, B, position 2 gives section 66 ('B'), and
        // getPositionForSection(66) returns 2, so that row shows the header. Position 1 gives 65,
        // which maps back to 0, so its header is hidden.
        int section = getSectionForPosition(position);

        if (position == getPositionForSection(section)) {
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            viewHolder.tvLetter.setText(bean.getSortLetters());
        } else {
            viewHolder.tvLetter.setVisibility(View.GONE);
        }
        // Tapping anywhere on the row reports the user to onItemClick, separately from the
        // button's own action.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != onItemActionListener) {
                    onItemActionListener.onItemClick(bean.getUser());
                }
            }
        });

        return view;
    }

    class ViewHolder {
        TextView date, operation_content, tvLetter, user_name, btn_add;
        Button wash_in_vain;
        CircleImageView user_avatar;
    }

    private OnVisitingFriendsItemActionListener onItemActionListener;

    public void setOnItemActionListener(OnVisitingFriendsItemActionListener onItemActionListener) {
        this.onItemActionListener = onItemActionListener;
    }


    /**
     * No section labels are supplied; only the two position and section lookups below are
     * implemented.
     */
    public Object[] getSections() {
        return null;
    }

    /**
     * Returns the raw first character of the sort letters as an int, for example "B" gives 66. An
     * empty sort string throws here.
     */
    public int getSectionForPosition(int position) {
        return list.get(position).getSortLetters().charAt(0);
    }

    /**
     * Scans from the start and returns the first index whose upper-cased first letter equals the
     * section, or -1 if there is none. Each call is linear, and getView makes one call per bound
     * row.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Trims the string and takes its first character upper-cased, returning it if it is A to Z and
     * "#" otherwise. For example, " zhang" gives "Z" and "1abc" gives "#". A blank string throws.
     */
    private String getAlpha(String str) {
        String sortStr = str.trim().substring(0, 1).toUpperCase();
        if (sortStr.matches("[A-Z]")) {
            return sortStr;
        } else {
            return "#";
        }
    }
}
