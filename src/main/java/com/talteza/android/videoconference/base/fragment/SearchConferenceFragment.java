/*
 * Shows a conference search screen. Each edit of the text field, the keyboard Done action and the
 * search button all send a GET to search.htm with bizType meeting_today_all, and a non-empty
 * resultList replaces the list contents. The inline progress bar is driven by the loading callback
 * around each request. Tapping a row opens the conference detail screen for that entry, and the
 * back button or a tap on the root layout closes the hosting activity with RESULT_OK. The listener
 * fields are set when the fragment is constructed, so they already exist when initView wires them
 * to the views it looks up.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talteza.android.framework.vidyo.core.BaseVidyoFragment;
import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.ServerInfo;
import com.talteza.android.videoconference.base.activity.DetailConferenceActivity;
import com.talteza.android.videoconference.base.adapter.ListConferenceSearchAdapter;
import com.talteza.android.videoconference.base.entity.ConferenceInfo;
import com.talteza.android.videoconference.base.utils.TaltezaResultHandler;
import com.talteza.android.videoconference.base.utils.TaltezaUtil;

import java.util.List;

import talteza.android.library.callback.SimpleTextWatcher;
import talteza.android.library.global.AppManager;
import talteza.android.library.global.ILoadingDialog;
import talteza.android.library.net.http.HttpResult;
import talteza.android.library.net.http.param.impl.GetParam;
import talteza.android.library.utils.HttpRequestUtil;
import talteza.android.library.utils.JsonUtil;
import talteza.android.library.utils.ViewUtil;

public class SearchConferenceFragment extends BaseVidyoFragment
{

    private EditText                    et;
    private ProgressBar                 pb;
    private ListView                    lv;
    private ListConferenceSearchAdapter adapter;

    @Override
    public int setLayoutId()
    {
        // initView looks up fl_back, layout_conference_search_root, layout_search, et, btn_search,
        // pb and lv in this layout, so it must contain them.
        return R.layout.fragment_conference_search;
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
                // The result is set before the activity is finished so the caller receives
                // RESULT_OK, and the transition override comes after the finish call so the
                // closing animation replaces the default one.
                getActivity().setResult( Activity.RESULT_OK );
                AppManager.getAppManager().finishActivity();
                getActivity().overridePendingTransition( R.anim.activity_finish_close, R.anim.search_activity_finish_open );
            }
        } );
        // Tapping anywhere on the root layout outside a clickable child closes the screen the same
        // way as the back button.
        ViewUtil.setOnClickListener( rootView, R.id.layout_conference_search_root, new View.OnClickListener()
        {

            @Override
            public void onClick( View v )
            {
                getActivity().setResult( Activity.RESULT_OK );
                AppManager.getAppManager().finishActivity();
                getActivity().overridePendingTransition( R.anim.activity_finish_close, R.anim.search_activity_finish_open );
            }
        } );
        // The empty listener makes the search panel clickable, so taps inside it are consumed
        // there and do not reach the root layout's closing listener.
        ViewUtil.setOnClickListener( rootView, R.id.layout_search, new View.OnClickListener()
        {

            @Override
            public void onClick( View v )
            {
            }
        } );
        et = (EditText) rootView.findViewById( R.id.et );
        /** 键盘搜索 */
        et.setOnEditorActionListener( new TextView.OnEditorActionListener()
        {

            @Override
            public boolean onEditorAction( TextView v, int actionId, KeyEvent event )
            {
                // Only the Done action starts a search; returning false for other actions lets the
                // editor handle them normally.
                if ( actionId == EditorInfo.IME_ACTION_DONE )
                {
                    // Passing null is fine because the shared search listener never reads its View
                    // argument.
                    onClick.onClick( null );
                    return true;
                }
                return false;
            }
        } );
        // Every text change sends a request, so typing a five-letter word one key at a time sends
        // five searches, before any from Done or the button.
        et.addTextChangedListener( watcher );
        /** 搜索 */
        ViewUtil.setOnClickListener( rootView, R.id.btn_search, onClick );
        pb = (ProgressBar) rootView.findViewById( R.id.pb );
        /** 列表数据 */
        lv = (ListView) rootView.findViewById( R.id.lv );
        // The adapter starts empty and gets rows only when a response carries a non-empty
        // resultList.
        adapter = new ListConferenceSearchAdapter( getActivity() );
        lv.setAdapter( adapter );
        lv.setOnItemClickListener( onItemListener );
    }

    private View.OnClickListener onClick = new View.OnClickListener()
    {

        @Override
        public void onClick( View v )
        {
            /** 发送请求 */
            String text = et.getText().toString();
            // Empty text maps to a null keyword, so requestData sends the query without a keyword
            // parameter.
            if ( !TextUtils.isEmpty( text ) )
            {
                requestData( text );
            } else
            {
                requestData( null );
            }
        }
    };

    private AdapterView.OnItemClickListener onItemListener = new AdapterView.OnItemClickListener()
    {

        @Override
        public void onItemClick( AdapterView<?> parent, View view, int position, long id )
        {
            // If the adapter returns no item for the position, the click does nothing.
            ConferenceInfo info = (ConferenceInfo) parent.getItemAtPosition( position );
            if ( info == null )
                return;
            Intent in = new Intent( getActivity(), DetailConferenceActivity.class );
            // The video id travels as the entityId extra and also inside the entity added by
            // putEntity.
            in.putExtra( "entityId", info.videoId );
            putEntity( in, info );
            startActivity( in );
        }
    };

    private SimpleTextWatcher watcher = new SimpleTextWatcher()
    {

        @Override
        public void afterTextChanged( Editable s )
        {
            // An empty string reaches requestData unchanged and is treated like null there, so
            // clearing the field repeats the unfiltered search.
            String text = s == null ? null : s.toString();
            requestData( text );
        }
    };

    private void requestData( String keyword )
    {
        // ucid and secode come from the application's current session and go with every search,
        // and bizType fixes the scope to meeting_today_all.
        ServerInfo si = MyApplication.serverInfo();
        GetParam param = new GetParam( si.serverHttpURL, "search.htm" );
        param.addParam( "ucid", MyApplication.getUserID() );
        param.addParam( "secode", MyApplication.getSessionCode() );
        param.addParam( "bizType", "meeting_today_all" );
        if ( !TextUtils.isEmpty( keyword ) )
        {
            // GetParam escapes the keyword for the GET query.
            param.addParam( "keyword", keyword );
        }
        // The loading callback shows the progress bar while the request runs, and the handler
        // hides it again through stopLoading.
        HttpRequestUtil.sendRequest( getActivity(), 0, param, loading, new TaltezaResultHandler()
        {

            @Override
            public void handleResultByTalteza( HttpResult result )
            {
                List<ConferenceInfo> list = JsonUtil.getList( result.jsonResult, "resultList", ConferenceInfo.class );
                // On a null or empty list the adapter is left unchanged, so the previous rows stay
                // visible while a toast reports that nothing was found.
                if ( list != null && !list.isEmpty() )
                {
                    adapter.refreshDataAndNotifyDataSetChanged( list );
                } else
                {
                    TaltezaUtil.showToast( getActivity(), getString( R.string.tx_search_return_null ) );
                }
                // stopLoading runs after the adapter update or toast and hides the progress bar
                // through the loading callback.
                result.stopLoading();
            }
        }, true );
    }

    /**
     * Maps the request library's loading hooks onto the inline progress bar rather than a dialog.
     * pb is assigned in initView, so no request may start before that.
     */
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
}
