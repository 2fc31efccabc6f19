/*
 * Lists contacts for search and lets the user add or remove each one as a contact. initView loads
 * the full list at once through the refresh listener. After that, text edits, the Done key and the
 * search button POST to search.htm with bizType user_main_all, with or without a keyword, and a
 * non-empty resultList replaces the adapter contents. Toggling a row's check sends a create or
 * delete operation to dataproc.htm; when the reply handler runs, it flips the contact's bindFlag
 * and updates the adapter. Searches use the inline progress bar, the favourite toggle uses a
 * separate loading dialog, and tapping a row opens the contact detail screen.
 */
package com.talteza.android.videoconference.base.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.talteza.android.framework.vidyo.core.BaseVidyoFragment;
import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.ServerInfo;
import com.talteza.android.videoconference.base.activity.DetailContactsActivity;
import com.talteza.android.videoconference.base.adapter.ListContactsSearchAdapter;
import com.talteza.android.videoconference.base.dialog.TaltezaLoadingDialog;
import com.talteza.android.videoconference.base.entity.ContactsInfo;
import com.talteza.android.videoconference.base.entity.DataMaintain;
import com.talteza.android.videoconference.base.utils.TaltezaResultHandler;
import com.talteza.android.videoconference.base.utils.TaltezaUtil;

import java.util.ArrayList;
import java.util.List;

import talteza.android.library.callback.SimpleTextWatcher;
import talteza.android.library.global.AppManager;
import talteza.android.library.global.ILoadingDialog;
import talteza.android.library.net.http.HttpResult;
import talteza.android.library.net.http.param.impl.PostParam;
import talteza.android.library.utils.HttpRequestUtil;
import talteza.android.library.utils.JsonUtil;
import talteza.android.library.utils.ViewUtil;
import talteza.android.library.view.swiperefresh.SwipeRefreshLayout;

public class SearchContactsFragment extends BaseVidyoFragment
{

    private EditText                       et;
    private ProgressBar                    pb;
    private ListView                       lv;
    private ListContactsSearchAdapter      adapter;
    /**
     * Loading indicator for setContactsFavorite requests; search requests show the progress bar
     * through loading instead.
     */
    private TaltezaLoadingDialog          loadingDialog;
    private List<ContactsInfo>             groupInfos = new ArrayList<>();

    @Override
    public int setLayoutId()
    {
        return R.layout.fragment_contacts_search;
    }

    @Override
    public void initView( View rootView )
    {
        /** 返回主界面 */
        ViewUtil.setOnClickListener( rootView, R.id.fl_back, new View.OnClickListener()
        {

            @Override
            public void onClick( View v )
            {
                // RESULT_OK is set before the activity is finished so the caller sees it, and the
                // closing transition is overridden afterwards.
                getActivity().setResult( Activity.RESULT_OK );
                AppManager.getAppManager().finishActivity();
                getActivity().overridePendingTransition( R.anim.activity_finish_close, R.anim.search_activity_finish_open );
            }
        } );
        // Taps on the root layout outside a clickable child close the screen like the back button.
        ViewUtil.setOnClickListener( rootView, R.id.layout_contacts_search_root, new View.OnClickListener()
        {

            @Override
            public void onClick( View v )
            {
                getActivity().setResult( Activity.RESULT_OK );
                AppManager.getAppManager().finishActivity();
                getActivity().overridePendingTransition( R.anim.activity_finish_close, R.anim.search_activity_finish_open );
            }
        } );
        // The empty listener makes the search panel consume its own taps so they do not close the
        // screen through the root listener.
        ViewUtil.setOnClickListener( rootView, R.id.layout_search, new View.OnClickListener()
        {

            @Override
            public void onClick( View v )
            {
            }
        } );
        // Created in initView so it exists before setContactsFavorite can pass it to sendRequest.
        loadingDialog = new TaltezaLoadingDialog( getActivity() );
        et = (EditText) rootView.findViewById( R.id.et );
        /** 键盘搜索 */
        et.setOnEditorActionListener( new TextView.OnEditorActionListener()
        {

            @Override
            public boolean onEditorAction( TextView v, int actionId, KeyEvent event )
            {
                if ( actionId == EditorInfo.IME_ACTION_DONE )
                {
                    // null is fine here since onClick never reads its View argument.
                    onClick.onClick( null );
                    return true;
                }
                return false;
            }
        } );
        // Every edit starts a search, including one with an empty string after the field is
        // cleared.
        et.addTextChangedListener( watcher );
        /** 搜索 */
        ViewUtil.setOnClickListener( rootView, R.id.btn_search, onClick );
        pb = (ProgressBar) rootView.findViewById( R.id.pb );
        /** 列表数据 */
        lv = (ListView) rootView.findViewById( R.id.lv );
        adapter = new ListContactsSearchAdapter( getActivity() );
        lv.setAdapter( adapter );
        lv.setOnItemClickListener( onItemListener );
        adapter.setOnItemCheckedListener( onItemCheckedListener );
        // Loads the unfiltered contact list as soon as the views are ready. It comes last because
        // the response fills adapter and hides pb, and both are assigned above.
        refreshListener.onRefresh();
    }

    private View.OnClickListener onClick = new View.OnClickListener()
    {

        @Override
        public void onClick( View v )
        {
            /** 发送请求 */
            String text = et.getText().toString();
            // A non-empty query searches by keyword; an empty one falls back to the full list
            // through the refresh listener, which sends no keyword.
            if ( !TextUtils.isEmpty( text ) )
            {
                requestData( "user_main_all", text );
            } else
            {
                refreshListener.onRefresh();
            }
        }
    };

    private ListContactsSearchAdapter.OnItemCheckedListener onItemCheckedListener = new ListContactsSearchAdapter.OnItemCheckedListener()
                                                                                  {

                                                                                      @Override
                                                                                      public void onItemChecked( CompoundButton buttonView,
                                                                                                                 ContactsInfo info,
                                                                                                                 int position,
                                                                                                                 boolean isChecked )
                                                                                      {
                                                                                          /** 请求数据 */
                                                                                          setContactsFavorite( info );
                                                                                      }
                                                                                  };

    private AdapterView.OnItemClickListener onItemListener = new AdapterView.OnItemClickListener()
                                                           {

                                                               @Override
                                                               public void onItemClick( AdapterView<?> parent,
                                                                                        View view,
                                                                                        int position,
                                                                                        long id )
                                                               {
                                                                   ContactsInfo info = (ContactsInfo) parent.getItemAtPosition( position );
                                                                   // A position that resolves to no item leaves the
                                                                   // click without effect.
                                                                   if ( info == null )
                                                                       return;
                                                                   Intent in = new Intent( getActivity(),
                                                                                           DetailContactsActivity.class );
                                                                   // The contact reaches the detail screen only through
                                                                   // putEntity; no other extra is set.
                                                                   putEntity( in, info );
                                                                   startActivity( in );
                                                               }
                                                           };

    private void setContactsFavorite( final ContactsInfo info )
    {
        ServerInfo si = MyApplication.serverInfo();
        PostParam param = new PostParam( si.serverHttpURL, "dataproc.htm" );
        param.addParam( "ucid", MyApplication.getUserID() );
        param.addParam( "secode", MyApplication.getSessionCode() );
        // The list holds a single operation, and dataList carries it as a JSON array serialized
        // with fastjson.
        List<DataMaintain> datas = new ArrayList<>();
        DataMaintain maintain = new DataMaintain();
        maintain.dataModel = "user_contacts";
        // A non-zero bindFlag means the contact is already bound, so the request deletes it; zero
        // creates it. For example, bindFlag 1 sends delete and bindFlag 0 sends create.
        maintain.opType = info.bindFlag != 0 ? "delete" : "create";
        // relateId names the contact by its dataId.
        maintain.relateId = info.dataId;
        datas.add( maintain );
        param.addParam( "dataList", JSONArray.toJSONString( datas ) );
        // info is final so the reply handler can change its bindFlag. This call passes a trailing
        // true, which the search request leaves out.
        HttpRequestUtil.sendRequest( getActivity(), 0, param, loadingDialog, new TaltezaResultHandler()
        {

            @Override
            public void handleResultByTalteza( HttpResult result )
            {
                // The loading dialog is hidden first. The handler reads nothing from result, so
                // the change below depends only on this callback being reached.
                result.stopLoading();
                // The flag flips between 0 and 1: 0 becomes 1, and any non-zero value, such as 1
                // or 2, becomes 0, matching the create or delete just sent.
                info.bindFlag = info.bindFlag == 0 ? 1 : 0;
                // When the contact becomes bound, the toast prefixes its dataName to the friend
                // message; when it is unbound, the cancel message is shown alone.
                TaltezaUtil.showToast( getActivity(),
                                        info.bindFlag != 0 ? info.dataName + getString( R.string.tx_contacts_is_your_friend )
                                                : getString( R.string.tx_contacts_has_been_cancel_friend ) );
                // Brings the row's check state in line with the new bindFlag.
                adapter.changeCheckedField( info, info.bindFlag != 0 ? true : false );
            }
        }, true );
    }

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener()
                                                                 {

                                                                     @Override
                                                                     public void onRefresh()
                                                                     {
                                                                         // A null keyword leaves the keyword parameter out,
                                                                         // giving the full user_main_all list.
                                                                         requestData( "user_main_all", null );
                                                                     }
                                                                 };

    private SimpleTextWatcher watcher = new SimpleTextWatcher()
                                      {

                                          @Override
                                          public void afterTextChanged( Editable s )
                                          {
                                              // Unlike onClick, an empty string is passed on as
                                              // is, and requestData then sends it as an empty
                                              // keyword because it checks only for null.
                                              String text = s == null ? null : s.toString();
                                              requestData( "user_main_all", text );
                                          }

                                      };

    private ILoadingDialog loading = new ILoadingDialog()
                                   {

                                       @Override
                                       public void stopLoadingDialog()
                                       {
                                           pb.setVisibility( View.GONE );
                                       }

                                       @Override
                                       public void startLoadingDialog()
                                       {
                                           pb.setVisibility( View.VISIBLE );
                                       }
                                   };

    private void requestData( String type, final String keyword )
    {
        ServerInfo si = MyApplication.serverInfo();
        PostParam param = new PostParam( si.serverHttpURL, "search.htm" );
        param.addParam( "ucid", MyApplication.getUserID() );
        param.addParam( "secode", MyApplication.getSessionCode() );
        // Every call in this class passes user_main_all as the type.
        param.addParam( "bizType", type );
        // Only null omits the keyword, so an empty string is still sent as keyword.
        if ( keyword != null )
        {
            param.addParam( "keyword", keyword );
        }
        // keyword is final so the reply handler can decide whether to show the no-result toast.
        HttpRequestUtil.sendRequest( getActivity(), 0, param, loading, new TaltezaResultHandler()
        {

            @Override
            public void handleResultByTalteza( HttpResult result )
            {
                List<ContactsInfo> list = JsonUtil.getList( result.jsonResult, "resultList", ContactsInfo.class );
                // When nothing comes back, the previous rows remain. The no-result toast appears
                // only for a non-empty keyword, so the full-list load and a cleared field stay
                // silent.
                if ( list != null && !list.isEmpty() )
                {
                    adapter.refreshDataAndNotifyDataSetChanged( list );
                } else if ( !TextUtils.isEmpty( keyword ) )
                {
                    TaltezaUtil.showToast( getActivity(), getString( R.string.tx_search_return_null ) );
                }
                // Hides the progress bar through loading once the list or the toast has been
                // handled.
                result.stopLoading();
            }
        } );
    }

    /** 处理数据 */
    private Runnable loadData = new Runnable()
                              {

                                  @Override
                                  public void run()
                                  {
                                      // Runs the same path as the search button; null is fine
                                      // because that listener ignores its argument.
                                      onClick.onClick( null );
                                  }
                              };
}
