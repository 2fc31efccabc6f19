/*
 * Base for fragments that show a swipe-to-refresh list with an overlay for loading and request
 * failure. initView binds the refresh layout, the list with the adapter the subclass supplies, and
 * the loading, retry and failure views. process optionally fires a first refresh, and the refresh
 * callback itself is left to subclasses. Subclasses send requests through sendRequest, and each
 * reply reaches one shared handler. There, onRequestSuccess decides whether the reply counts as a
 * success, and a failure shows text chosen by result code. The loading overlay is passed with each
 * request and can be dropped after the first accepted reply.
 */
package com.talteza.android.videoconference.base.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.talteza.android.framework.vidyo.core.BaseVidyoFragment;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.utils.TaltezaResultHandler;
import com.talteza.android.videoconference.base.view.ClipLoadingView;

import java.util.List;

import talteza.android.library.base.BasicAdapter;
import talteza.android.library.global.ILoadingDialog;
import talteza.android.library.net.http.HttpConnection;
import talteza.android.library.net.http.HttpResult;
import talteza.android.library.net.http.param.NetParam;
import talteza.android.library.utils.HttpRequestUtil;
import talteza.android.library.view.slideitemview.SlideItemListView;
import talteza.android.library.view.swiperefresh.SwipeRefreshLayout;

/**
 * 普通的listview+下拉刷新fragment
 */
public abstract class BaseRefreshListFragment extends BaseVidyoFragment
		implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

	protected SwipeRefreshLayout refreshLayout;
	protected SlideItemListView lv;
	protected BasicAdapter<?> adapter;
	protected ClipLoadingView clv;
    protected TextView tvReloading;
    protected TextView tvFailureDesc;

    /**
     * Counts the replies that onRequestSuccess accepted. sendRequest reads it only when
     * showLoadingOneTimeOnSuccess is set, so after the first accepted reply (count above 0)
     * requests go out with no overlay.
     */
    protected int requestSuccessTime = 0;
    protected boolean showLoadingOneTimeOnSuccess = false;
    /**
     * Overlay handed to HttpRequestUtil with each request. Starting it hides any earlier failure
     * text and retry button so they never sit over the spinner. It uses views bound in initView,
     * so requests must follow initView.
     */
    protected ILoadingDialog loading = new ILoadingDialog() {
        @Override
        public void startLoadingDialog() {
            clv.setVisibility(View.VISIBLE);
            clv.startLoadingDialog();
            tvReloading.setVisibility(View.GONE);
            tvFailureDesc.setVisibility(View.GONE);
        }

        @Override
        public void stopLoadingDialog() {
            clv.stopLoadingDialog();
            clv.setVisibility(View.GONE);
        }
    };
    
    /**
     * When false, a successful reply leaves the overlay running; onException stops the spinner
     * either way.
     */
    protected boolean afterRequest2StopLoading = true;//请求结束后要不要关闭加载图标
	private TaltezaResultHandler resultHandler = new TaltezaResultHandler() {

        @Override
        public void handleResultByTalteza(HttpResult result) {
            // The failure views are cleared and the counter raised only when the subclass returns
            // true; a false return leaves them as they were.
            if(onRequestSuccess(result)){
                tvReloading.setVisibility(View.GONE);
                tvFailureDesc.setVisibility(View.GONE);
                requestSuccessTime++;
            }
            if(afterRequest2StopLoading){
                result.stopLoading();                
            }
        }

		@Override
		public void onException(HttpResult result) {
            // On failure clv stays visible but stopped, as the backdrop for the failure text and
            // the retry button.
            clv.stopLoadingDialog();
            clv.setVisibility(View.VISIBLE);
            tvReloading.setVisibility(View.VISIBLE);
            tvFailureDesc.setVisibility(View.VISIBLE);
            switch (result.resultCode) {
            case HttpConnection.REQUEST_TIMEOUT:
                tvFailureDesc.setText(R.string.tx_request_time_out);
                break;
            case HttpConnection.REQUEST_EXCEPTION:
                tvFailureDesc.setText(R.string.tx_request_exception);
                break;
            // A network error hides the retry button, unlike the other codes. A code not listed
            // shows both views with whatever text tvFailureDesc already held.
            case HttpConnection.REQUEST_NET_ERROR:
                tvFailureDesc.setText(R.string.tx_request_net_error);
                tvReloading.setVisibility(View.GONE);
                break;
            case HttpConnection.REQUEST_ERROR:
                tvFailureDesc.setText(R.string.tx_request_error);
                break;
            default:
                break;
            }
        }
    };
	
	@Override
	public void initView(View rootView) {
		refreshLayout = (SwipeRefreshLayout) rootView
				.findViewById(R.id.refresh_layout);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColorSchemeResources(R.color.swipe_refresh_1,
				R.color.swipe_refresh_2, R.color.swipe_refresh_3,
				R.color.swipe_refresh_4);

		lv = (SlideItemListView) rootView.findViewById(R.id.lv);
		// The adapter from the subclass is kept in the field, so notifyDataSetChanged and
		// refreshDataAndNotifyDataSetChanged act on the same instance the list shows.
		adapter = setAdapter();
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		
        clv = (ClipLoadingView) rootView.findViewById(R.id.clv);
        tvReloading = (TextView) rootView.findViewById(R.id.tv_reloading);
        tvReloading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry goes through the refresh layout instead of calling sendRequest, so it
                // takes the same path as a pull-down.
                refreshLayout.execOnRefresh();
            }
        });
        tvFailureDesc = (TextView) rootView.findViewById(R.id.tv_failure_desc);
	}

	@Override
	public int setLayoutId() {
		return R.layout.fragment_refresh_list_general;
	}

	@Override
	public void process() {
		// The first load runs only if the subclass opts in; otherwise the list stays empty until a
		// pull or a retry.
		if(callRefreshAfterOnCreate()){
			refreshLayout.execOnRefresh();
		}
	}
	
	/**
	 * 设置根布局的背景色
	 * @param color
	 */
	protected void setFragmentBackgroundColor(int color){
		// Uses the inherited rootView, so this is valid only after the layout is inflated.
		rootView.findViewById(R.id.layout_fragment_refresh_list_general_root).setBackgroundColor(color);
	}
	
	/**
	 * 禁用下拉刷新
	 */
	protected void setPullRefreshDisable(){
		refreshLayout.setEnabled(false);
	}
	
	/**
	 * Once set, the flag is not cleared anywhere here.
	 */
	protected void setLoadingShowOneTimeOnSuccess(){
	    showLoadingOneTimeOnSuccess = true;
	}

    protected void sendRequest(NetParam<?> param) {
        sendRequest(param, false);
    }
    
    protected void sendRequest(NetParam<?> param, boolean cancelable) {
        // Example: with the flag set and requestSuccessTime 2, the loading dialog passed is null.
        // With the flag set and a count of 0, or with the flag unset, loading is passed.
        HttpRequestUtil.sendRequest(getActivity(), 0, param, (showLoadingOneTimeOnSuccess && requestSuccessTime > 0) ? null : loading, resultHandler, cancelable);
    }
    
    /**
     * Lets subclasses send requests by other routes and still get the same success and failure
     * view handling.
     */
    protected TaltezaResultHandler getResultHandler(){
        return resultHandler;
    }

	/**
	 * 是否在onCreate之后直接调用下拉刷新执行请求
	 * @return
	 */
	protected abstract boolean callRefreshAfterOnCreate();

	/**
	 * 处理请求成功后的解析和无数据处理逻辑
	 */
	protected abstract boolean onRequestSuccess(HttpResult result);

	/**
	 * fragment对应的adapter
	 * @return
	 */
	protected abstract BasicAdapter<?> setAdapter();
	
	protected void stopRefreshProgress(){
		refreshLayout.stopRefreshProgress();
	}
	
	public void notifyDataSetChanged() {
		adapter.notifyDataSetChanged();
	}
	
	public void refreshDataAndNotifyDataSetChanged(List list) {
		adapter.refreshDataAndNotifyDataSetChanged(list);
	}
	
	/**
	 * Hides clv as well, whereas the success path only stops clv through stopLoadingDialog when
	 * afterRequest2StopLoading is set.
	 */
	public void dismissFailureViews(){
        clv.setVisibility(View.GONE);
        tvReloading.setVisibility(View.GONE);
        tvFailureDesc.setVisibility(View.GONE);
	}
	
	public SlideItemListView getListView(){
		return lv;
	}
}
