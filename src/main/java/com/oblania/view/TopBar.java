/*
 * Builds a title bar from three children it creates itself: a left button, a centered single-line
 * title and a right button. The constructor reads texts, colors, sizes and side drawables from the
 * TopBar styled attributes, lays the children out inside the RelativeLayout and wires both buttons
 * to the click listener field. Later setters change a button's text, color, size or drawable
 * through resource IDs resolved against the stored context. Clicks go to whatever
 * TopBarClickListener is set at click time, so the listener may be set before or after inflation.
 */
package com.oblania.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblania.businesshandgo.R;

public class TopBar extends RelativeLayout
{

    private Button leftBtn, rightBtn;
    private TextView title;

    //按钮及标题的布局属性
    private LayoutParams leftBtnLayoutParams, rightBtnLayoutParams, titleLayoutParams;

    //控件的id,左边按钮为1,标题为2,右边按钮为3
    private static int LEFT_BTN_ID = 0x01;
    private static int TITLE_ID = 0x02;
    private static int RIGHT_BTN_ID = 0x03;

    //布局文件配置属性
    private Drawable leftBackground, rightBackground;
    private String leftText, rightText, titleStr;
    private int leftTextColor, rightTextColor, titleTextColor;
    private float leftTextSize, rightTextSize, titleTextSize;

    //按钮点击接口
    private TopBarClickListener topBarClickListener;
    private static final String TAG = "TopBar";

    /**
     * Kept for resolving resource IDs in the setters; every constructor path assigns it.
     */
    private Context context;

    public TopBar(Context context)
    {
        this(context, null);
        this.context = context;
    }

    public TopBar(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
        this.context = context;
    }

    public TopBar(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // In the layout editor the constructor stops here, so no children are created and the bar
        // previews empty.
        if (isInEditMode())
        {
            return;
        }

        //获取布局文件中的属性值
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.TopBar, defStyleAttr, 0);

        // Only attributes actually set in the layout are visited, so one that is left out keeps
        // its field's zero value (transparent color, zero size, null text) rather than the
        // fallback given to the getters below.
        int indexCount = typedArray.getIndexCount();
        for (int i = 0; i < indexCount; i++)
        {
            int attr = typedArray.getIndex(i);
            switch (attr)
            {
                case R.styleable.TopBar_leftBackground:
                    leftBackground = typedArray.getDrawable(attr);
                    break;
                case R.styleable.TopBar_topBarTitle:
                    titleStr = typedArray.getString(attr);
                    break;
                case R.styleable.TopBar_titleTextColor:
                    titleTextColor = typedArray.getColor(attr, Color.BLACK);
                    break;
                case R.styleable.TopBar_titleTextSize:
                    // getDimension returns pixels, which is why every text size is later applied
                    // with COMPLEX_UNIT_PX.
                    titleTextSize = typedArray.getDimension(attr, 20f);
                    break;
                case R.styleable.TopBar_leftText:
                    leftText = typedArray.getString(attr);
                    break;
                case R.styleable.TopBar_leftTextSize:
                    leftTextSize = typedArray.getDimension(attr, 18f);
                    break;
                case R.styleable.TopBar_leftTextColor:
                    leftTextColor = typedArray.getColor(attr, Color.WHITE);
                    break;
                case R.styleable.TopBar_rightBackground:
                    rightBackground = typedArray.getDrawable(attr);
                    break;
                case R.styleable.TopBar_rightText:
                    rightText = typedArray.getString(attr);
                    break;
                case R.styleable.TopBar_rightTextSize:
                    rightTextSize = typedArray.getDimension(attr, 18f);
                    break;
                case R.styleable.TopBar_rightTextColor:
                    rightTextColor = typedArray.getColor(attr, Color.BLACK);
                    break;
            }
        }
        // The TypedArray must be recycled once all values are copied into fields.
        typedArray.recycle();

        //创建对象
        leftBtn = new Button(context);
        rightBtn = new Button(context);
        title = new TextView(context);

        //设置对象的ID
        leftBtn.setId(LEFT_BTN_ID);
        rightBtn.setId(RIGHT_BTN_ID);
        title.setId(TITLE_ID);

        //设置布局属性,宽高均为包裹内容
        leftBtnLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        rightBtnLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        titleLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        //Button对象在左边
        leftBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        // The left button sits flush against the parent's left edge and is centered vertically.
        leftBtnLayoutParams.setMargins(0,0,0,0);
        leftBtnLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
        //Button对象在右边
        rightBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        // The right button keeps a 12-pixel gap from the right edge; setMargins takes raw pixels.
        rightBtnLayoutParams.setMargins(0, 0, 12, 0);
        rightBtnLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
        //标题对象在中间
        titleLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        //添加到布局当中
        addView(leftBtn, leftBtnLayoutParams);
        addView(rightBtn, rightBtnLayoutParams);
        addView(title, titleLayoutParams);

        //赋值
        if (TextUtils.isEmpty(leftText))
        {
            leftText = "";
        }
        if (TextUtils.isEmpty(rightText))
        {
            rightText = "";
        }
        if (TextUtils.isEmpty(titleStr))
        {
            titleStr = "";
        }
        if (leftBackground != null)
        {
            // setCompoundDrawables draws nothing without bounds, so the drawable gets its minimum
            // size; it goes in the left slot, before the text.
            leftBackground.setBounds(0,0,leftBackground.getMinimumWidth(),leftBackground.getMinimumHeight());
            leftBtn.setCompoundDrawables(leftBackground,null,null,null);
        }



        // A transparent background removes the default button frame so only the text and drawable
        // show.
        leftBtn.setBackgroundColor(Color.TRANSPARENT);
        leftBtn.setText(leftText);
        leftBtn.setTextColor(leftTextColor);
        leftBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftTextSize);

        if (rightBackground != null)
        {
            rightBackground.setBounds(0,0,rightBackground.getMinimumWidth(),rightBackground.getMinimumHeight());
            // The right drawable goes in the right slot, after the button text.
            rightBtn.setCompoundDrawables(null,null,rightBackground,null);
        }


        rightBtn.setText(rightText);
        rightBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize);
        rightBtn.setTextColor(rightTextColor);
        rightBtn.setBackgroundColor(Color.TRANSPARENT);

        // A title too long for one line is shortened with an ellipsis in the middle.
        title.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        title.setSingleLine(true);
        title.setText(titleStr);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        title.setTextColor(titleTextColor);


        leftBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The listener field is read at click time, so the null check covers clicks that
                // come before setTopBarClickListener is called.
                if (topBarClickListener != null)
                {
                    topBarClickListener.leftBtnClick();
                }
            }
        });

        rightBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (topBarClickListener != null)
                {
                    topBarClickListener.rightBtnClick();
                }
            }
        });
    }

    /**
     * 设置TopBar的按钮点击接口
     *
     * @param topBarClickListener
     */
    public void setTopBarClickListener(TopBarClickListener topBarClickListener)
    {
        this.topBarClickListener = topBarClickListener;
    }

    /**
     * 获取标题
     *
     * @return 标题字符串
     */
    public String getTitle()
    {
        // Returns whatever the title view currently shows, whether it came from the attribute or
        // from setTitle.
        return title.getText().toString();
    }

    public void setTitle(String title)
    {
        this.title.setText(title);
    }

    /**
     * 设置左边按钮的文本
     *
     * @param text
     */
    public void setLeftBtnText(final String text, int color, int size)
    {
        leftText = text;
        leftBtn.setText(leftText);

        // color is a color resource ID, not a color value; it is resolved through the stored
        // context.
        leftTextColor =context.getResources().getColor(color);
        leftBtn.setTextColor(leftTextColor);

        // size is a dimension resource ID; getDimension yields pixels, applied with
        // COMPLEX_UNIT_PX as in the constructor.
        leftTextSize= context.getResources().getDimension(size);
        leftBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftTextSize);
    }

    public void setLeftBtnDrawable(int resId)
    {
        // A resId of 0 removes the left drawable; the button background stays as the constructor
        // left it.
        if (resId ==0)
        {
            leftBackground = null;
            leftBtn.setCompoundDrawables(null, null, null, null);

        }
        else
        {

            // A non-zero resId is loaded, sized to its minimum bounds and shown to the left of the
            // text, as in the constructor.
            leftBackground = context.getResources().getDrawable(resId);
            if (leftBackground != null)
            {
                leftBackground.setBounds(0, 0, leftBackground.getMinimumWidth(), leftBackground.getMinimumHeight());
                leftBtn.setCompoundDrawables(leftBackground, null, null, null);
            }

            leftBtn.setBackgroundColor(Color.TRANSPARENT);
        }


    }

    /**
     * 设置右边按钮的文本
     *
     * @param text
     */
    public void setRightBtnText(final String text, int color, int size)
    {

        rightText = text;
        rightBtn.setText(rightText);

        // The arguments are resource IDs as in setLeftBtnText: a color resource, and a dimension
        // resource turned into pixels.
        rightTextColor =context.getResources().getColor(color);
        rightBtn.setTextColor(rightTextColor);

        rightTextSize= context.getResources().getDimension(size);
        rightBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize);
    }

    public void setRightBtnDrawable(int resId)
    {
      // Same rules as setLeftBtnDrawable, but the drawable goes to the right of the text.
      if (resId ==0)
      {
          rightBackground = null;
          rightBtn.setCompoundDrawables(null, null, null, null);

      }
        else
      {

          rightBackground = context.getResources().getDrawable(resId);
          if (rightBackground != null)
          {
              rightBackground.setBounds(0, 0, rightBackground.getMinimumWidth(), rightBackground.getMinimumHeight());
              rightBtn.setCompoundDrawables(null, null, rightBackground, null);
          }

          rightBtn.setBackgroundColor(Color.TRANSPARENT);
      }


    }

    public Button getRightBtn()
    {
        // Exposes the right button itself so callers can change it beyond what the setters cover,
        // such as its visibility.
        return rightBtn;
    }
}
