/*
 * Order management screen that switches between an online and an offline order fragment using a
 * two-button radio group. process creates both fragments, gives the incoming mark to the online
 * one, and adds only the online fragment to the container. The radio listener hides the fragment
 * at currentTabIndex, adds the chosen one on first use, and shows it. The back area closes the
 * screen and the message area opens MessageActivity.
 */
package com.oblania.businesshandgo;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bryant.app.BaseActivity;
import com.oblania.fragment.OffLineOrderFragment;
import com.oblania.fragment.OnLineOrderFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单管理Activity
 */
public class OrderActivity extends BaseActivity {

    private LinearLayout back_layout, message_layout;
    private RadioGroup radioGroup;
    private RadioButton onLine, assigned;
    private OnLineOrderFragment onLineOrderFragment;
    private OffLineOrderFragment offLineOrderFragment;
    /**
     * Positions matter: index 0 is the online fragment and index 1 the offline one, matching the
     * values the radio listener assigns.
     */
    private List<Fragment> fragments;
    /**
     * currentTabIndex starts at 0, matching the online fragment shown by process, so the first
     * switch hides the right fragment.
     */
    private int currentTabIndex, index;
    private int mark;

    @Override
    protected int initLayout() {
        return R.layout.order;
    }

    @Override
    protected void initViews() {
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        onLine = (RadioButton) findViewById(R.id.on_line);
        assigned = (RadioButton) findViewById(R.id.assigned);
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        message_layout = (LinearLayout) findViewById(R.id.message_layout);
        // Defaults to 0 when the caller sends no mark; it is forwarded only to the online
        // fragment.
        mark = getIntent().getIntExtra("mark", 0);
    }

    @Override
    protected void process() {
        onLineOrderFragment = new OnLineOrderFragment();
        offLineOrderFragment = new OffLineOrderFragment();
        fragments = new ArrayList<Fragment>();
        fragments.add(onLineOrderFragment);
        fragments.add(offLineOrderFragment);
        onLineOrderFragment.setMark(mark);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.main_order_layout, onLineOrderFragment)
                .show(onLineOrderFragment).commit();
    }

    @Override
    protected void setEvent() {
        back_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        message_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(ctx, MessageActivity.class);
                startActivity(intent);
            }
        });
        radioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (checkedId == onLine.getId()) {
                            index = 0;
                        } else if (checkedId == assigned.getId()) {
                            index = 1;
                        }
                        if (currentTabIndex != index) {
                            FragmentTransaction trx = getSupportFragmentManager()
                                    .beginTransaction();
                            trx.hide(fragments.get(currentTabIndex));
                            // The offline fragment is added the first time it is chosen; later
                            // switches only hide and show, so each fragment keeps its state.
                            if (!fragments.get(index).isAdded()) {
                                trx.add(R.id.main_order_layout, fragments.get(index));
                            }
                            trx.show(fragments.get(index)).commit();
                        }
                        // Recorded even when nothing changed, so the next hide always targets the
                        // fragment currently shown.
                        currentTabIndex = index;
                    }
                });
    }


}
