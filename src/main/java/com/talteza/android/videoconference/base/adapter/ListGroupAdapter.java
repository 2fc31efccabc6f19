/*
 * Renders discussion groups where entries with dataRelateId 3 or 4 act as section headers and
 * every other entry is a group row. Headers cannot be swiped. Swiping a group row reveals one
 * operate button whose label and action both follow initiatorFlag. A click on it calls deleteGroup
 * or exitGroup on the owning fragment.
 */
package com.talteza.android.videoconference.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.entity.ContactsInfo;
import com.talteza.android.videoconference.base.fragment.ListDiscussionGroupFragment;

import talteza.android.library.utils.ViewHolder;
import talteza.android.library.view.slideitemview.BaseSlideItemAdapter;
import talteza.android.library.view.slideitemview.SlideItemView;

public class ListGroupAdapter extends BaseSlideItemAdapter<ContactsInfo> {

    /**
     * Must be assigned by the owner before any operate button is clicked, because OnDeleteClick
     * dereferences it without a null check.
     */
    public ListDiscussionGroupFragment fragment;

    public ListGroupAdapter(Context context) {
        super(context);
    }

    @Override
    protected int setItemLayout() {
        return R.layout.item_group;
    }

    @Override
    protected void bindData(SlideItemView view, ContactsInfo item, int position) {
        TextView section = ViewHolder.get(view , R.id.tv_section);
        ViewGroup root = get(view,R.id.layout_root);
        // Header cases hide the row body and turn sliding off so a header can never expose the
        // operate layout. The default case resets all three settings because a reused view may
        // still carry header settings.
        switch (item.dataRelateId){
            case 3:
                section.setText(R.string.tx_created);
                section.setVisibility(View.VISIBLE);
                root.setVisibility(View.GONE);
                view.setSlideable(false);
                break;
            case 4:
                section.setText(R.string.tx_joined);
                section.setVisibility(View.VISIBLE);
                root.setVisibility(View.GONE);
                view.setSlideable(false);
                break;
            default:
                section.setVisibility(View.GONE);
                root.setVisibility(View.VISIBLE);
                view.setSlideable(true);
                // For example, dataName "Team" with memberNum 5 shows as "Team(5", then the
                // tx_person text, then ")".
                ViewHolder.<TextView>get(view, R.id.tv_group_name).setText(
                        item.dataName  + "(" + item.memberNum + mctx.getString(R.string.tx_person) +")");

                TextView operate = get(view , R.id.tv_del);
                // initiatorFlag 1 gives the delete label and any other value gives exit. onClick
                // tests the same flag, so the label and the action always agree.
                operate.setText((item.initiatorFlag == 1) ? R.string.tx_del : R.string.tx_exit);
                operate.setOnClickListener(new OnDeleteClick(position));
                break;
        }



    }

    @Override
    protected int setOprateItemLayoutId() {
        return R.layout.layout_slide_op;
    }

    class OnDeleteClick implements View.OnClickListener {

        private int position;

        public OnDeleteClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // Collapses the slid-open row before acting. The position was captured at bind time,
            // and the item is read from datas only at click time.
            fragment.getListView().shrinkListItem(position);

            ContactsInfo item = datas.get(position);

            if(item.initiatorFlag == 1){
                // The numeric id is turned into a string by concatenation, so 42 becomes "42".
                fragment.deleteGroup( "" + item.dataId);
            }else{
                fragment.exitGroup( "" + item.dataId);
            }

        }
    }

}
