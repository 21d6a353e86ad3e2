/*
 * Edits a product description made of text and image entries. Type 1 entries show an EditText
 * whose text is written back into the entry, and type 2 entries show an image loaded from the
 * entry's value. The constructor seeds one empty text entry so the list starts with a field to
 * type in. Each inflated row keeps one TextWatcher, retargeted on every bind, and image taps go
 * with position and entry to an optional OnItemImageClickListener. All image loads share one
 * listener that sizes ScaleImageView rows to the screen width.
 */
package com.oblania.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.bryant.utils.UIUtils;
import com.oblania.bean.ProductDesListItem;
import com.oblania.businesshandgo.R;
import com.oblania.view.ScaleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class ProductDesAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Owners add, remove and read entries here directly; positions index straight into it.
     */
    public ArrayList<ProductDesListItem> data = new ArrayList<ProductDesListItem>();
    private OnItemImageClickListener onItemImageClickListener;
    /**
     * One instance is shared by every row; it keeps the context so setImageSize can read the
     * screen width.
     */
    private CustomImageLoadingListener customImageLoadingListener;

    public ProductDesAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        customImageLoadingListener = new CustomImageLoadingListener(context);
        // Seeds a text entry with a null value, so getCount starts at 1.
        data.add(new ProductDesListItem(1, null));
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ProductDesListItem pdli = data.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.product_des_list_item, parent, false);
            holder = new ViewHolder();
            holder.edit = (EditText) convertView.findViewById(R.id.des_edit);
            holder.image = (ImageView) convertView.findViewById(R.id.des_image);
            holder.watcher = new EtTextChanged(position);
            holder.edit.addTextChangedListener(holder.watcher);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The watcher must point at this row before setText below, because setText fires
        // afterTextChanged and would otherwise write into the entry the view showed before.
        holder.watcher.setPosition(position);
        if (pdli.type == 1) {
            holder.edit.setVisibility(View.VISIBLE);
            holder.image.setVisibility(View.GONE);
            holder.edit.setText(pdli.value);
        } else if (pdli.type == 2) {
            holder.edit.setVisibility(View.GONE);
            holder.image.setVisibility(View.VISIBLE);
            // The hidden EditText's watcher still targets this position, and afterTextChanged
            // checks for type 1, so an image entry's URL is never overwritten by text.
            ImageLoader.getInstance().displayImage(pdli.value, holder.image, customImageLoadingListener);
        }

        // Focus goes to the last entry only when it is text. With entries text, image, text, the
        // third row's field asks for focus each time that row is bound.
        if (position == data.size() - 1 && data.get(position).type == 1) {
            holder.edit.requestFocus();
        }
        // A new listener is set on every bind to capture this position and entry; it is attached
        // even on text rows, where the image is hidden.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemImageClickListener != null) {
                    onItemImageClickListener.onImageClick(position,pdli);
                }
            }
        });


        return convertView;
    }

    public void setOnItemImageClickListener(OnItemImageClickListener onItemImageClickListener) {
        this.onItemImageClickListener = onItemImageClickListener;
    }

    class ViewHolder {
        ImageView image;
        EditText edit;
        EtTextChanged watcher;
    }

    class EtTextChanged implements TextWatcher {

        private int position;

        public EtTextChanged(int position) {
            this.position = position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Looks the entry up by the current position, which must still be in range of data.
            ProductDesListItem pd = (ProductDesListItem) getItem(position);
            if (pd.type == 1) {
                pd.value = s.toString(); //注意 是s.toString() 不是s.toString().trim();
            }
        }
    }

    class CustomImageLoadingListener implements ImageLoadingListener {


        private Context context;
        public CustomImageLoadingListener(Context context) {
            this.context = context;
        }

        /**
         * While loading, and after a failure or cancel, the image is centred without scaling; only
         * a finished load changes the scale type further.
         */
        @Override
        public void onLoadingStarted(String imageUri, View view) {
            ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A ScaleImageView is sized to the bitmap's aspect ratio at screen width and stretched
            // with FIT_XY; any other ImageView is center-cropped.
            if (view instanceof ScaleImageView) {
                setImageSize((ScaleImageView) view, loadedImage);
                ((ScaleImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            // A cancelled load resets the scale type only for a view that is still shown.
            if ((view != null) && view.isShown()) {
                ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER);
            }
        }

        /**
         * Scales the bitmap's height by screen width over bitmap width. For example, a screen 1080
         * wide and a 540 by 300 bitmap give a scale of 2.0, so the view gets 1080 by 600; a 2160
         * by 1000 bitmap scales by 0.5 to 1080 by 500.
         */
        private void setImageSize(ScaleImageView view, Bitmap bmp) {
            int imageWidth = bmp.getWidth();  //图片的原始尺寸
            int imageHeight = bmp.getHeight();

            int viewWidth = UIUtils.getScreenWidth(context);

            // 计算缩放比例
            double widthScale = ((double) viewWidth) / (double) imageWidth;
            //计算缩放高度
            int viewHeight = (int) ((double) imageHeight * widthScale);

            view.setImageWidth(viewWidth);
            view.setImageHeight(viewHeight);
        }
    }

    /**
     * Receives image taps; position is the tapped row and pdli is its entry, which the handler can
     * change or remove in data.
     */
    public interface OnItemImageClickListener{

         void onImageClick(int position,ProductDesListItem pdli);
    }
}
