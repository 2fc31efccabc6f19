/*
 * Lets the user pick contacts from the device's local contact list and return them to the calling
 * activity. process loads the contacts through ThreadUtil and fills the adapter. Checking a row,
 * either by tapping it or through its checkbox, records the contact in choiceItems and adds a
 * removable chip to the header; unchecking or the chip's X removes both. choiceItems and
 * choiceViews use the same localDataId keys and are updated together. The bottom bar with the
 * confirm button appears when a contact is added and hides when the last one goes. Confirming puts
 * the chosen contacts into the result intent under chooseData and finishes the activity.
 */
package com.talteza.android.videoconference.base.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talteza.android.framework.vidyo.core.BaseVidyoFragment;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.adapter.ListLocalContactSelectAdapter;
import com.talteza.android.videoconference.base.entity.ContactsInfo;
import com.talteza.android.videoconference.base.utils.TaltezaUtil;
import com.talteza.android.videoconference.base.view.ContactChoiceItemViewHorizontal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import talteza.android.library.base.thread.IDataFilter;
import talteza.android.library.utils.ThreadUtil;
import talteza.android.library.utils.ViewUtil;
import talteza.android.library.view.azsortlistview.AZSortSideBar;
import talteza.android.library.view.swiperefresh.SwipeRefreshLayout;

public class SelectLocalContactFragment extends BaseVidyoFragment
{

    private ListView                       lv;
    /**
     * Holds the confirm button; it is shown when a contact is chosen and hidden again when none
     * remain or the list reloads.
     */
    private View                           bottomOperate;
    private SwipeRefreshLayout             refreshLayout;
    private ListLocalContactSelectAdapter  adapter;
    /**
     * Chosen contacts keyed by localDataId. getAlreadyData builds the result from here,
     * independent of the rows the adapter currently shows.
     */
    private HashMap<Long, ContactsInfo>    choiceItems = new HashMap<>();
    /**
     * Header chip views under the same localDataId keys as choiceItems, so removeChoiceView can
     * find the view to take off the header.
     */
    private HashMap<Long, ContactChoiceItemViewHorizontal> choiceViews = new HashMap<>();
    /**
     * Row of chips for the chosen contacts.
     */
    private LinearLayout                   headerView;
    /**
     * Prompt that is visible while nothing is chosen.
     */
    private View                           hintView;
    private AZSortSideBar                  sideBar;

    @Override
    public void initView( View rootView )
    {
        bottomOperate = rootView.findViewById( R.id.layout_bottom_operate );
        // The listener switches on the view id, and it handles btn_create alone.
        ViewUtil.setOnClickListener( rootView, R.id.btn_create, onBottomOperateListener );
        ViewUtil.setText( rootView, R.id.btn_create, getString( R.string.tx_choose_success ) );
        lv = (ListView) rootView.findViewById( R.id.lv );
        // Must run before any selection or reload, because addChoiceView, removeChoiceView and the
        // refresh callback all use headerView and hintView.
        initHeaderView();
        adapter = new ListLocalContactSelectAdapter( getActivity() );
        // Checkbox changes update choiceItems and the chips through onItemChekedListener but do
        // not call setSelected or cancelSelected; row taps go through listener, which does.
        adapter.setOnItemCheckedListener( onItemChekedListener );
        lv.setAdapter( adapter );
        lv.setOnItemClickListener( listener );
        sideBar = (AZSortSideBar) rootView.findViewById( R.id.az_bar );
        sideBar.setTextView( (TextView) rootView.findViewById( R.id.az_bar_dialog ) );
        // The A to Z side bar is wired to its letter popup but kept hidden.
        sideBar.setVisibility( View.GONE );
    }

    @Override
    public void process()
    {
        // Loads the device contacts through the same listener that handles a refresh.
        refreshListener.onRefresh();
    }

    @Override
    public int setLayoutId()
    {
        return R.layout.fragment_create_group;
    }

    private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener()
                                                     {

                                                         @Override
                                                         public void onItemClick( AdapterView<?> parent,
                                                                                  View view,
                                                                                  int position,
                                                                                  long id )
                                                         {
                                                             ContactsInfo contactsInfo = (ContactsInfo) parent.getItemAtPosition( position );
                                                             // The row's isChecked flag sets the direction, so a
                                                             // tap toggles: an unchecked contact gets a chip and
                                                             // is marked selected, while a checked one loses
                                                             // both.
                                                             if ( contactsInfo.isChecked != true )
                                                             {
                                                                 addChoiceView( contactsInfo );
                                                                 // The adapter is updated after the chip is added, so
                                                                 // the list row and the header show the same choice.
                                                                 adapter.setSelected( contactsInfo );
                                                             } else
                                                             {
                                                                 removeChoiceView( contactsInfo );
                                                                 adapter.cancelSelected( contactsInfo );
                                                             }

                                                         }

                                                     };

    public List<ContactsInfo> filter( IDataFilter<ContactsInfo> filter )
    {
        // Delegates to the adapter and returns its filtered list. choiceItems is not touched here,
        // so chosen contacts outside the filter still count in the result.
        return adapter.filterData( filter );
    }

    public void recoveryFullData()
    {
        // Brings back the adapter's unfiltered rows.
        adapter.recoveryFullData();
    }

    public void recoveryFilterData( List<ContactsInfo> filterList )
    {
        // Shows a list supplied by the caller as the adapter contents.
        adapter.refreshDataAndNotifyDataSetChanged( filterList );
    }

    private void initHeaderView()
    {
        // Reads from the fragment's rootView field rather than a parameter, so that field must
        // already be set when initView calls this.
        headerView = (LinearLayout) rootView.findViewById( R.id.layout_header );
        hintView = rootView.findViewById( R.id.tv_hint );
        ((TextView) hintView).setText( getString( R.string.tx_create_group_choice_contacts ) );
    }

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener()
                                                                {

                                                                    @Override
                                                                    public void onRefresh()
                                                                    {
                                                                        // The contact query runs in runInWorkThread, its
                                                                        // return value is handed to workThreadIsDone, and
                                                                        // startThread launches the pair.
                                                                        ThreadUtil.syncRun( new ThreadUtil.SyncInterface<List<ContactsInfo>>()
                                                                        {

                                                                            @Override
                                                                            public List<ContactsInfo> runInWorkThread()
                                                                            {
                                                                                // Reads the local contacts for the current activity
                                                                                // inside the worker callback.
                                                                                return TaltezaUtil.getLocalContactsList( getActivity() );
                                                                            }

                                                                            @Override
                                                                            public void workThreadIsDone( List<ContactsInfo> param )
                                                                            {

                                                                                // A null or empty result returns early and leaves
                                                                                // the current rows, chips and bottom bar as they
                                                                                // were.
                                                                                if ( param == null || param.isEmpty() )
                                                                                    return;
                                                                                // removeViewsInLayout(0, count - 1) removes count -
                                                                                // 1 children starting at index 0, so the last child
                                                                                // stays; with three chips, the first two are
                                                                                // removed.
                                                                                if ( headerView.getChildCount() > 0 )
                                                                                {
                                                                                    headerView.removeViewsInLayout( 0,
                                                                                                                    headerView.getChildCount() - 1 );
                                                                                }
                                                                                // Sets the bottom bar and hint to their
                                                                                // nothing-chosen look before the new rows are shown.
                                                                                bottomOperate.setVisibility( View.GONE );
                                                                                hintView.setVisibility( View.VISIBLE );
                                                                                adapter.refreshDataAndNotifyDataSetChanged( param );
                                                                            }
                                                                        } ).startThread();
                                                                    }
                                                                };

    /**
     * The result is built from choiceItems, so contacts hidden by a filter are included, and keeps
     * only entries whose checked flag is set. The order follows choiceItems, not the adapter.
     */
    public ArrayList<ContactsInfo> getAlreadyData()
    {
        ArrayList<ContactsInfo> alreadyData = new ArrayList<>();
        for ( ContactsInfo contactsInfo : choiceItems.values() )
        {
            if ( contactsInfo.isChecked == true )
            {
                alreadyData.add( contactsInfo );
            }
        }
        return alreadyData;
    }

    private ListLocalContactSelectAdapter.OnItemCheckedListener onItemChekedListener = new ListLocalContactSelectAdapter.OnItemCheckedListener()
                                                                                     {

                                                                                         @Override
                                                                                         public void onItemChecked( CompoundButton buttonView,
                                                                                                                    ContactsInfo info,
                                                                                                                    int position,
                                                                                                                    boolean isChecked )
                                                                                         {
                                                                                             // Only choiceItems and the chips change here; the
                                                                                             // adapter's selection is not updated on this path.
                                                                                             if ( isChecked )
                                                                                             {
                                                                                                 addChoiceView( info );
                                                                                             } else
                                                                                             {
                                                                                                 removeChoiceView( info );
                                                                                             }
                                                                                         }
                                                                                     };

    private void addChoiceView( ContactsInfo contactsInfo )
    {
        // put replaces any existing entry with the same localDataId.
        choiceItems.put( contactsInfo.localDataId, contactsInfo );
        // The first choice hides the prompt and reveals the confirm bar.
        hintView.setVisibility( View.GONE );
        bottomOperate.setVisibility( View.VISIBLE );
        ContactChoiceItemViewHorizontal view = new ContactChoiceItemViewHorizontal( getActivity(),
                                                                                    contactsInfo );
        // The chip's X is handled by xClickListener, which removes the chip and clears the adapter
        // selection.
        view.setOnXClicklistener( xClickListener );
        headerView.addView( view );
        // Stored under the same key as in choiceItems so removeChoiceView can find this view
        // later.
        choiceViews.put( contactsInfo.localDataId, view );
    }

    private void removeChoiceView( ContactsInfo contactsInfo )
    {
        // The chip is looked up by localDataId before the map entries are removed, because the
        // lookup needs them.
        headerView.removeView( choiceViews.get( contactsInfo.localDataId ) );
        choiceItems.remove( contactsInfo.localDataId );
        choiceViews.remove( contactsInfo.localDataId );
        // When the last choice is removed, the prompt returns and the confirm bar hides.
        if ( choiceItems.size() == 0 || choiceItems.isEmpty() )
        {
            hintView.setVisibility( View.VISIBLE );
            bottomOperate.setVisibility( View.GONE );
        }
    }

    private View.OnClickListener onBottomOperateListener = new View.OnClickListener()
                                                         {

                                                             @Override
                                                             public void onClick( View v )
                                                             {
                                                                 // btn_create is the only case; any other id falls
                                                                 // through without effect.
                                                                 switch ( v.getId() )
                                                                 {
                                                                     case R.id.btn_create:
                                                                         Intent intent = new Intent();
                                                                         // The chosen contacts go back under chooseData as an
                                                                         // ArrayList taken from choiceItems and filtered by
                                                                         // isChecked.
                                                                         intent.putExtra( "chooseData",
                                                                                          getAlreadyData() );
                                                                         // The result is set before finish so the calling
                                                                         // activity receives RESULT_OK together with the
                                                                         // intent.
                                                                         getActivity().setResult( Activity.RESULT_OK,
                                                                                                  intent );
                                                                         getActivity().finish();
                                                                         break;
                                                                 }
                                                             }
                                                         };

    private ContactChoiceItemViewHorizontal.OnXClickListener xClickListener = new ContactChoiceItemViewHorizontal.OnXClickListener()
                                                                             {

                                                                                 @Override
                                                                                 public void onClick( ContactsInfo info )
                                                                                 {
                                                                                     // Removes the chip and map entries first, then
                                                                                     // cancels the adapter's selection so the list row
                                                                                     // unchecks too.
                                                                                     removeChoiceView( info );
                                                                                     adapter.cancelSelected( info );
                                                                                 }
                                                                             };
}
