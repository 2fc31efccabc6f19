/*
 * Shows local contacts as selectable rows with name, mobile number, icon and a check box mirroring
 * each item's isChecked flag. Selection lives on the ContactsInfo objects in datas. It is changed
 * from outside through setSelected and cancelSelected, which match by localDataId and redraw the
 * list. Tapping the name or icon opens DetailContactsActivity for that contact. When the
 * application reports initialization failure, rows get the offline icon and an unclickable check
 * box.
 */
package com.talteza.android.videoconference.base.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.activity.DetailContactsActivity;
import com.talteza.android.videoconference.base.entity.ContactsInfo;
import com.talteza.android.videoconference.base.utils.TaltezaUtil;

import talteza.android.library.base.BasicAdapter;
import talteza.android.library.utils.ViewHolder;
import talteza.android.library.utils.ViewUtil;

public class ListLocalContactSelectAdapter extends BasicAdapter<ContactsInfo> {

    public ListLocalContactSelectAdapter(Context context) {
        super(context);
    }

    @Override
    protected int setItemLayout() {
        return R.layout.item_rapid_convoke_conference;
    }

    @Override
    protected void bindData(View view, ContactsInfo item, int position) {

        //隐藏不用的控件
        TextView mContactsName = ViewHolder.get(view, R.id.contacts_name);
        mContactsName.setVisibility(View.GONE);
        //显示需要的控件
        TextView mContactsNamel = ViewHolder.get(view, R.id.contacts_namel);
        mContactsNamel.setVisibility(View.VISIBLE);
        TextView mContactsNum = ViewHolder.get(view, R.id.contacts_num);
        mContactsNum.setVisibility(View.VISIBLE);
        ImageView mImageView = ViewHolder.get(view, R.id.iv_icon);
        // One listener serves both the name and the icon, so either tap opens the same detail
        // screen for the entry at the bind-time position.
        OnContactsClick onContactsClick = new OnContactsClick(position);
        mContactsNamel.setOnClickListener(onContactsClick);
        mImageView.setOnClickListener(onContactsClick);
        CheckBox mCheckBox = ViewHolder.get(view, R.id.cb);
        mCheckBox.setVisibility(View.VISIBLE);

        // 联系人名称
        mContactsNamel.setText(item.dataName + "");
        // 联系人号码
        mContactsNum.setText(item.mobileNum + "");

        //vidyo是否初始化成功
        if(MyApplication.getInstance().vidyoInitSuccess()){
            // 联系人状态
            TaltezaUtil.showContactsIcon(mImageView, item);
            // 是否选中
            mCheckBox.setChecked(item.isChecked);
            // Both branches copy isChecked onto the box, so its tick always mirrors the data; only
            // the icon and the click setup differ between them.
            ViewUtil.disable(mCheckBox);
        }else{
            // 是否选中
            mCheckBox.setChecked(item.isChecked);
            //禁用点击事件
            mCheckBox.setOnClickListener(null);
            // Clearing the listener and the clickable flag leaves the box display-only.
            mCheckBox.setClickable(false);
            //显示(未连接) 的头像
            mImageView.setImageResource(R.drawable.ic_contacts_state_offline);
        }

    }

    /**
     * 查找与value对应的数据，更改其选中状态
     * @param value 要更改的联系人
     * @param isChecked 是否选中
     */
    public void changeCheckedField(ContactsInfo value, boolean isChecked){
        // Linear search in which only the first entry whose localDataId matches the given
        // contact's is changed, and the loop stops there; with no match nothing changes.
        for(int i=0;i<datas.size();i++){
            ContactsInfo t = datas.get(i);
            if(t.localDataId == value.localDataId){
                t.isChecked = isChecked;
                break;
            }
        }
        // Runs even when nothing matched, so the list is redrawn in every case.
        notifyDataSetChanged();
    }

    /**
     * 将联系人设为选中状态
     * @param value
     */
    public void setSelected(ContactsInfo value){

        // Matching is by localDataId, so passing a different object that carries the same id still
        // selects the list's own entry.
        changeCheckedField(value, true);
    }
    /**
     * 取消联系人的选中状态
     * @param value
     */
    public void cancelSelected(ContactsInfo value){

        changeCheckedField(value, false);
    }

    /**
     * 内部类监听器，记录checkbox 的选中状态并通知监听器
     *
     */
    class ContactsOnCheckChangeListener implements View.OnClickListener {

        private int position;

        public ContactsOnCheckChangeListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View buttonView) {
            // Reads the state the box has already toggled to and writes it onto the entry at the
            // bind-time position. It then notifies the listener if one is set.
            CheckBox v = ((CheckBox)buttonView);
            boolean isChecked = v.isChecked();
            datas.get(position).isChecked = isChecked;
            if (null != mOnItemCheckedListener) {
                mOnItemCheckedListener.onItemChecked(v , datas.get(position), position, isChecked);
            }
        }
    }

    /**
     * Optional; when it is null, a checked change still updates datas but no one is told.
     */
    private OnItemCheckedListener mOnItemCheckedListener;

    public void setOnItemCheckedListener(OnItemCheckedListener onItemCheckedListener) {
        this.mOnItemCheckedListener = onItemCheckedListener;
    }

    /**
     * item checkbox的选中状态改变的监听器接口
     *
     */
    public interface OnItemCheckedListener{

        void onItemChecked(CompoundButton buttonView,
                           ContactsInfo info, int position, boolean isChecked);
    }

    /**
     * 内部类监听器，查询联系人的详情，点击后显示更多联系人信息
     *
     */
    class OnContactsClick implements View.OnClickListener {

        int position;

        public OnContactsClick(int position) {
            this.position=position;
        }

        @Override
        public void onClick(View view) {
            ContactsInfo info = datas.get(position);
            Intent i = new Intent(getContext(), DetailContactsActivity.class);
            // The whole ContactsInfo goes into the "entity" extra, so the detail screen receives
            // the entry as it is at click time.
            i.putExtra("entity", info);
            getContext().startActivity(i);

        }
    }
}
