/*
 * Shows a draggable popup keypad whose twelve buttons each pass one character to the render
 * activity's video interface: the digits 0 to 9, '*' and '#'. The base dialog inflates the layout
 * named by setContentLayout. initView attaches this class as the click listener of every button,
 * and onClick maps the clicked view's id to a character. setActivity must be given a non-null
 * activity before any button is pressed, because onClick reads that field without a check.
 */
package com.talteza.android.videoconference.base.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.activity.RenderActivity;

import talteza.android.library.dialog.BaseGlobalTitleDraggablePopDialog;

public class DtmfKeyBoardWindow extends BaseGlobalTitleDraggablePopDialog implements View.OnClickListener{

    public DtmfKeyBoardWindow(Context context) {
        super(context);

    }

    public DtmfKeyBoardWindow(Context context, int width, int height) {
        super(context, width, height);
    }

    /**
     * Set only by setActivity. onClick dereferences it on every key press, so a press before
     * setActivity throws a NullPointerException.
     */
    private RenderActivity renderActivity;
    public void setActivity(RenderActivity renderActivity){
        this.renderActivity = renderActivity;
    }

    @Override
    public void initView(View rootView) {
        setOnClick();
    }

    /**
     * Each id is tested in turn. The ids are distinct, so at most one branch runs per click, and a
     * view with none of these ids sends nothing.
     */
    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.pass_num_one){
            renderActivity.getVideoInterface().inPutPassword('1');
        }
        if(view.getId() == R.id.pass_num_two){
            renderActivity.getVideoInterface().inPutPassword('2');
        }
        if(view.getId() == R.id.pass_num_three){
            renderActivity.getVideoInterface().inPutPassword('3');
        }
        if(view.getId() == R.id.pass_num_four){
            renderActivity.getVideoInterface().inPutPassword('4');
        }
        if(view.getId() == R.id.pass_num_five){
            renderActivity.getVideoInterface().inPutPassword('5');
        }
        if(view.getId() == R.id.pass_num_six){
            renderActivity.getVideoInterface().inPutPassword('6');
        }
        if(view.getId() == R.id.pass_num_seven){
            renderActivity.getVideoInterface().inPutPassword('7');
        }
        if(view.getId() == R.id.pass_num_eight){
            renderActivity.getVideoInterface().inPutPassword('8');
        }
        if(view.getId() == R.id.pass_num_nine){
            renderActivity.getVideoInterface().inPutPassword('9');
        }
        // The button with id pass_num_ten sends the single character '0', not a two-digit value.
        if(view.getId() == R.id.pass_num_ten){
            renderActivity.getVideoInterface().inPutPassword('0');
        }
        // The pass_num_xing button sends '*', and the pass_num_jing button below sends '#'.
        if(view.getId() == R.id.pass_num_xing){
            renderActivity.getVideoInterface().inPutPassword('*');
        }
        if(view.getId() == R.id.pass_num_jing){
            renderActivity.getVideoInterface().inPutPassword('#');
        }
    }

    /**
     * These fields hold the buttons only so that listeners can be attached to them; no other shown
     * code reads them.
     */
    private Button one;
    private Button two;
    private Button three;
    private Button four;
    private Button five;
    private Button six;
    private Button seven;
    private Button eight;
    private Button nine;
    private Button ten;
    private Button xing;
    private Button jing;
    /**
     * Uses the rootView inherited from the base dialog, so it works only after the layout is
     * inflated, which is why initView calls it. Every id must exist in the layout as a Button.
     * Otherwise the cast fails, or setOnClickListener runs on a null view.
     */
    private void setOnClick() {
        one = (Button) rootView.findViewById(R.id.pass_num_one);
        two = (Button) rootView.findViewById(R.id.pass_num_two);
        three = (Button) rootView.findViewById(R.id.pass_num_three);
        four = (Button) rootView.findViewById(R.id.pass_num_four);
        five = (Button) rootView.findViewById(R.id.pass_num_five);
        six = (Button) rootView.findViewById(R.id.pass_num_six);
        seven = (Button) rootView.findViewById(R.id.pass_num_seven);
        eight = (Button) rootView.findViewById(R.id.pass_num_eight);
        nine = (Button) rootView.findViewById(R.id.pass_num_nine);
        ten = (Button) rootView.findViewById(R.id.pass_num_ten);
        xing = (Button) rootView.findViewById(R.id.pass_num_xing);
        jing = (Button) rootView.findViewById(R.id.pass_num_jing);

        one.setOnClickListener(this);
        two.setOnClickListener(this);
        three.setOnClickListener(this);
        four.setOnClickListener(this);
        five.setOnClickListener(this);
        six.setOnClickListener(this);
        seven.setOnClickListener(this);
        eight.setOnClickListener(this);
        nine.setOnClickListener(this);
        ten.setOnClickListener(this);
        xing.setOnClickListener(this);
        jing.setOnClickListener(this);
    }

    /**
     * This layout must contain all twelve pass_num ids that setOnClick looks up.
     */
    @Override
    public int setContentLayout() {
        return R.layout.window_dtmf_keyboard;
    }
}
