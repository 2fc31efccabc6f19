/*
 * Drives a test screen through a video conference session: portal login, account lookup, then
 * joining a room. onCreateActivity registers vidyoEventListener on the video interface and wires
 * the login and join buttons, and onDestroy removes the listener again. login initializes the
 * video interface on a worker thread and then logs in. The events that follow drive the screen: a
 * login event switches to the join panel, points the web-service client at the typed portal and
 * credentials, and fetches the account, while a join event reveals the video container. The three
 * show methods keep exactly one of the login panel, join panel and video container visible.
 */
package com.talteza.android.videoconference.base.test;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.talteza.android.framework.utils.VidyoUtil;
import com.talteza.android.framework.vidyo.core.BaseVidyoRenderFragmentActivity;
import com.talteza.android.framework.vidyo.core.VidyoEvent;
import com.talteza.android.framework.vidyo.core.VidyoEventListener;
import com.talteza.android.framework.vidyo.core.VidyoHelper;
import com.talteza.android.framework.vidyo.core.certificate.CertificateManager;
import com.talteza.android.framework.vidyo.entity.VidyoUser;
import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;

import java.util.List;

import talteza.android.library.net.webservice.Authorization;
import talteza.android.library.net.webservice.WSRequest;
import talteza.android.library.net.webservice.WSRequestUtil;
import talteza.android.library.net.webservice.WSResult;
import talteza.android.library.utils.LogUtil;
import talteza.android.library.utils.ThreadUtil;
import talteza.android.library.utils.ToastUtil;
import talteza.android.library.utils.ViewUtil;
import talteza.android.library.utils.WSUtil;
import talteza.android.library.view.preferencelistview.PreferenceUtil;

public class VidyoTestActivity
        extends BaseVidyoRenderFragmentActivity
{
    
    /**
     * Input fields bound in onCreateActivity. Their text is read again on every login, initWS,
     * join and myAcct call, so each call uses whatever the fields hold at that moment, not the
     * values from the first login.
     */
    EditText       etPortal;
    
    EditText       etAcct;
    EditText       etPwd;
    EditText       etVideoID;
    EditText       etVideoPwd;
    
    /**
     * Joined in initWS after the https scheme and the typed portal to form the web-service address
     * that the account request goes to.
     */
    final String   vidyoWSPath = "/services/v1_1/VidyoPortalUserService";
    
    @Override
    protected void onCreateActivity(Bundle savedInstanceState)
    {
        // Registered before any button can be pressed, so login and join events raised later reach
        // this screen; the matching removal is in onDestroy.
        getVideoInterface().addOutputEventListener(vidyoEventListener);
        
        etPortal = (EditText) findViewById(R.id.et_portal);
        etAcct = (EditText) findViewById(R.id.et_acct);
        etPwd = (EditText) findViewById(R.id.et_pwd);
        etVideoID = (EditText) findViewById(R.id.et_video_id);
        etVideoPwd = (EditText) findViewById(R.id.et_video_pwd);
        
        // Pressing login only starts the process: the outcome comes back as an event in
        // vidyoEventListener, not as a return value.
        ViewUtil.setOnClickListener(this, R.id.btn_login, new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                login();
            }
        });
        
        ViewUtil.setOnClickListener(this, R.id.btn_join, new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                join();
            }
        });
        
        CheckBox cb = (CheckBox) findViewById(R.id.cb_show_toolbar);
        // The stored value is applied before the listener is attached, so restoring the checkbox
        // doesn't call showToolBar; only a later user change does, and that change isn't written
        // back to the preference here.
        cb.setChecked(PreferenceUtil
                              .getSimpleCheckValue("showVidyoToolbar"));
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked)
            {
                getVideoInterface().showToolBar(isChecked);
            }
        });
        
        // Only the presence of a non-empty entityId extra is checked; the ID actually joined comes
        // from VidyoHelper.getEntityID(), and a null password is passed.
        if (!TextUtils.isEmpty(getIntent().getStringExtra(
                "entityId")))
        {
            showVideoLayout();
            join(VidyoHelper.getEntityID(), null);
        }
    }
    
    /**
     * Each show method makes one of the three panels visible and hides the other two, so the
     * screen is in exactly one of the login, join or video states.
     */
    private void showLoginLayout()
    {
        ViewUtil.visiable(this, R.id.layout_login);
        ViewUtil.gone(this, R.id.layout_join);
        ViewUtil.gone(this, R.id.video_container);
    }
    
    private void showJoinLayout()
    {
        ViewUtil.visiable(this, R.id.layout_join);
        ViewUtil.gone(this, R.id.layout_login);
        ViewUtil.gone(this, R.id.video_container);
    }
    
    private void showVideoLayout()
    {
        
        ViewUtil.visiable(this, R.id.video_container);
        ViewUtil.gone(this, R.id.layout_login);
        ViewUtil.gone(this, R.id.layout_join);
    }
    
    private void login()
    {
        // syncRun splits the work: runInWorkThread writes the CA certificates and then initializes
        // the video interface inside the same worker call, and workThreadIsDone receives the
        // Boolean that initialize returned.
        ThreadUtil.<Boolean> syncRun(new ThreadUtil.SyncInterface<Boolean>()
        {
            @Override
            public Boolean runInWorkThread()
            {
                // 写入CA证书
                CertificateManager.writeCaCertificates();
                
                return getVideoInterface().initialize(VidyoTestActivity.this);
            }
            
            @Override
            public void workThreadIsDone(Boolean result)
            {
                // When initialization returns false, the method stops here without a toast. The
                // host passed to login is the https scheme plus the portal text, with no path
                // added.
                if (result)
                {
                    // 登陆
                    String host = "https://" + etPortal.getText().toString();
                    String user = etAcct.getText().toString();
                    String pwd = etPwd.getText().toString();
                    getVideoInterface().login(host, user, pwd);
                }
            }
        }).startThread();
    }
    
    private void initWS()
    {
        // Overwrites the shared defaultWSConfig in MyApplication with the portal address plus
        // vidyoWSPath and the typed credentials, then re-initializes WSRequestUtil with it, so
        // every later request using the default config is affected, not only this screen's.
        MyApplication.getInstance().defaultWSConfig.WEB_SERVER_URL = "https://" + etPortal.getText().toString() + vidyoWSPath;
        Authorization auth = new Authorization(etAcct.getText().toString(),
                etPwd.getText().toString());
        MyApplication.getInstance().defaultWSConfig.auth = auth;
        WSRequestUtil.init(MyApplication.getInstance().defaultWSConfig);
    }
    
    /**
     * Join button path: reads the room ID and room password from the fields and passes them to the
     * two-argument join.
     */
    private void join()
    {
        String entityId = etVideoID.getText().toString();
        String pwd = etVideoPwd.getText().toString();
        join(entityId, pwd);
    }
    
    private void join(String entityId, String pwd)
    {
        // VidyoUtil.join reports through a web-service handler. A result counts as success unless
        // its exceptionCode is EOF or NET_UNAVAILABLE, so any other code gives the success toast.
        // A thrown exception gives the failure toast.
        VidyoUtil.join(this, entityId, pwd, new WSRequestUtil.ResultHandler()
        {
            
            @Override
            public void onRequestException(Exception exception)
            {
                ToastUtil.showToast(VidyoTestActivity.this, "加入失败");
            }
            
            @Override
            public void handleResult(WSResult result)
            {
                if (result.exceptionCode != WSRequestUtil.WSException.EXCEPTION_CODE_EOF
                        && result.exceptionCode != WSRequestUtil.WSException.EXCEPTION_CODE_NET_UNAVAILABLE)
                {
                    ToastUtil.showToast(VidyoTestActivity.this, "加入成功");
                }
                else
                {
                    ToastUtil.showToast(VidyoTestActivity.this, "加入失败");
                }
            }
        });
    }
    
    /**
     * Created as a field initializer, so it already exists when onCreateActivity registers it.
     * Events are matched as literal numbers, and anything not listed falls to default and is
     * ignored.
     */
    VidyoEventListener vidyoEventListener = new VidyoEventListener()
                                                  {
                                                      
                                                      @Override
                                                      public void onEvent(
                                                              VidyoEvent ve)
                                                      {
                                                          switch (ve.event)
                                                          {
                                                          // 登陆成功
                                                          case -1000:
                                                              ToastUtil.showToast(VidyoTestActivity.this,
                                                                      "登陆成功");
                                                              // The join panel is shown first. initWS then
                                                              // installs the web-service address and credentials,
                                                              // and only after that does myAcct send its request,
                                                              // which carries no address of its own and so relies
                                                              // on what initWS set.
                                                              showJoinLayout();
                                                              initWS();
                                                              myAcct();
                                                              break;
                                                          
                                                          // 登陆失败
                                                          case -1001:
                                                              ToastUtil.showToast(VidyoTestActivity.this,
                                                                      "登陆失败");
                                                              break;
                                                          
                                                          // 加入成功
                                                          case -1005:
                                                              ToastUtil.showToast(VidyoTestActivity.this,
                                                                      "加入成功");
                                                              // Only this event reveals the video container, so
                                                              // video appears when the engine reports this event,
                                                              // not when the join request returns.
                                                              showVideoLayout();
                                                              break;
                                                          
                                                          // 加入失败
                                                          case -1007:
                                                              ToastUtil.showToast(VidyoTestActivity.this,
                                                                      "加入失败");
                                                              break;
                                                          
                                                          // 关闭视频
                                                          case -1006:
                                                              ToastUtil.showToast(VidyoTestActivity.this,
                                                                      "已退出视频");
                                                              
                                                              // 重置引擎状态
                                                              VidyoHelper.getInstance()
                                                                      .resetVidyo();
                                                              finish();
                                                              break;
                                                          
                                                          // 错误
                                                          case -1010:
                                                              // int 类型的code，弹吐司
                                                              int code = (int) ve.params;
                                                              // params is cast to int, so this case expects an
                                                              // Integer payload. Codes 401 and 28 show fixed
                                                              // messages, 2002 and 500 show the code itself, and
                                                              // any other code shows nothing.
                                                              if (401 == code)
                                                              {
                                                                  ToastUtil.showToast(VidyoTestActivity.this,
                                                                          "账号密码错误");
                                                              }
                                                              else if (28 == code)
                                                              {
                                                                  ToastUtil.showToast(VidyoTestActivity.this,
                                                                          "登陆超时");
                                                              }
                                                              else if (2002 == code
                                                                      || 500 == code)
                                                              {
                                                                  ToastUtil.showToast(VidyoTestActivity.this,
                                                                          "错误code->"
                                                                                  + code);
                                                              }
                                                              break;
                                                          
                                                          default:
                                                              break;
                                                          }
                                                      }
                                                  };
    
    private void myAcct()
    {
        // Fetches the logged-in account through the myAccount call, authenticating with the typed
        // account and password, and keeps only the first VidyoUser in the reply.
        WSRequest request = new WSRequest("myAccount");
        request.setAuth(new Authorization(etAcct.getText().toString(),
                etPwd.getText().toString()));
        
        WSRequestUtil.sendRequest(this, request, 0,
                                  new WSRequestUtil.ResultHandler()
                                  {
                                      
                                      @Override
                                      public void handleResult(WSResult result)
                                      {
                                          // A reply counts only if it isn't EOF and carries a SOAP
                                          // object. A null list, an empty list or a null first
                                          // element ends in the same failure toast as a missing
                                          // reply.
                                          if (result.exceptionCode != WSRequestUtil.WSException.EXCEPTION_CODE_EOF
                                              && result.soapObject != null)
                                          {
                                              List<VidyoUser> uList = WSUtil
                                                                              .parseListObject(
                                                                                               result.soapObject,
                                                                                               VidyoUser.class);
                                              VidyoUser vidyoUser = null;
                                              if (uList != null
                                                  && !uList.isEmpty())
                                              {
                                                  vidyoUser = uList.get(0);
                                              }
                                              if (vidyoUser == null)
                                              {
                                                  ToastUtil.showToast(VidyoTestActivity.this,
                                                          "获取vidyouser信息失败");
                                              }
                                              else
                                              {
                                                  MyApplication
                                                               .getInstance()
                                                               .initVidyoUserInfo(
                                                                       vidyoUser);
                                                  // After the user is stored in MyApplication,
                                                  // videoComponentinitializing is cleared, and the
                                                  // user's toString is written to tv_show.
                                                  MyApplication.getInstance().videoComponentinitializing = false;
                                                  
                                                  ViewUtil.setText(VidyoTestActivity.this,
                                                                   R.id.tv_show,
                                                                   vidyoUser.toString());
                                              }
                                              
                                          }
                                          else
                                          {
                                              ToastUtil.showToast(VidyoTestActivity.this,
                                                      "获取vidyouser信息失败");
                                          }
                                      }
                                      
                                      @Override
                                      public void onRequestException(
                                              Exception exception)
                                      {
                                          LogUtil.d(exception.toString());
                                          ToastUtil.showToast(VidyoTestActivity.this,
                                                  "获取vidyouser信息失败");
                                      }
                                  });
    }
    
    @Override
    protected int setCustomLayout()
    {
        return R.layout.activity_vidyo_test;
    }
    
    @Override
    protected int setRenderViewContainer()
    {
        // The render view goes into video_container, the same view that showVideoLayout reveals
        // and the other two show methods hide.
        return R.id.video_container;
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // super.onDestroy runs first, then the listener is removed, so later video events no
        // longer reach this activity.
        getVideoInterface().removeOutputEventListener(vidyoEventListener);
    }
    
    @Override
    public void onBackPressed()
    {
        // Back leaves the conference and then finishes; super.onBackPressed isn't called, so
        // finish() is what closes the screen.
        exitConference();
        
        finish();
    }
    
    @Override
    protected boolean executeJoinOnCreateActivity()
    {
        // Returning false tells the base class not to join on creation; this screen joins from the
        // join button or from the entityId check in onCreateActivity.
        return false;
    }
    
}
