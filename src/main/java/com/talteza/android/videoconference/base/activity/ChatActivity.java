/*
 * Hosts a ChatFragment under a custom chat title bar. The return and new-message buttons leave the
 * chat, and a member button appears only for group chats. Setup broadcasts a request to close fast
 * reply. How the chat is left depends on how it was opened: from the recent chats list it just
 * finishes; otherwise it clears every activity but the main menu and opens the discussion group
 * list.
 */
package com.talteza.android.videoconference.base.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.entity.ContactsInfo;
import com.talteza.android.videoconference.base.entity.MessageParam;
import com.talteza.android.videoconference.base.fragment.ChatFragment;

import talteza.android.library.global.AppManager;
import talteza.android.library.utils.ViewUtil;

public class ChatActivity extends BaseFragmentStructureActivity {
    public ImageView ivMember;
    public ImageView ivNewMsg;
    /**
     * Read from the "startActivityByLately" extra in process. It defaults to false, which selects
     * the clear-and-redirect path in finishActivity.
     */
    boolean startActivityByLately;
    /**
     * The chat partner entity taken from the intent. It is also passed on to the group member list
     * screen.
     */
    ContactsInfo oppositeInfo;

    @Override
    protected int setTitle() {
        return 0;
    }

    @Override
    protected Fragment setInitialFragment() {
        return new ChatFragment();
    }

    @Override
    protected void refreshActivityData() {

    }

    @Override
    public void process() {
        startActivityByLately = getIntent().getBooleanExtra("startActivityByLately", false);
        ViewUtil.setOnClickListener(this, R.id.return_view, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishActivity();
            }
        });
        setExtendTitleLayout(R.layout.layout_title_chat);
        ivMember = (ImageView) findViewById(R.id.iv_member);
        oppositeInfo = (ContactsInfo) getEntityFromIntent();
        // Only entities whose dataClfy is "group" get the member button. The literal comes first,
        // so a null dataClfy just leaves the button hidden.
        if ("group".equals(oppositeInfo.dataClfy)) {
            ivMember.setVisibility(View.VISIBLE);
            ivMember.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ChatActivity.this, ListGroupMemberActiviy.class);
                    putEntity(intent, oppositeInfo);
                    startActivity(intent);
                }
            });
        }
        ivNewMsg = (ImageView) findViewById(R.id.iv_new_msg);
        ivNewMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        //发广播,要求关闭快速回复
        MessageParam param = new MessageParam();
        param.msgType = "msg_close_fast_reply";
        // The entity travels under the "msgEntity" extra with type "msg_close_fast_reply".
        // Receivers of this action decide what to close.
        Intent closeSpeechMsgIntent = new Intent("action.talteza.system.message");
        closeSpeechMsgIntent.putExtra("msgEntity", param);
        sendBroadcast(closeSpeechMsgIntent);
    }

    @Override
    public void onBackPressed() {
        // While the fragment's invitation helper reports an ongoing invitation, back is swallowed
        // so the chat cannot be left mid-invitation.
        if (((ChatFragment) initialFragment).invitHelper.inInvitation) {
            return;
        }
        finishActivity();
    }

    /**
     * The shared exit path for the return button, the new-message button and back.
     */
    public void finishActivity() {
        if (startActivityByLately) {
            finish();
        } else {
            //关闭除主菜单外的其它Activity
            AppManager.getAppManager().
                    finishAllActivityBarringWhichOne(MainMenuActivity.class);
            // Once every activity except the main menu is closed, the group list opens on top of
            // the main menu.
            startActivity(new Intent(ChatActivity.this, ListDiscussionGroupActivity.class));
        }
    }
}
