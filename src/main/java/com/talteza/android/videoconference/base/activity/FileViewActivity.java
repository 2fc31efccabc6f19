/*
 * Quick file preview page hosting a FileViewFragment under the preview title. A data refresh is a
 * no-op.
 */
package com.talteza.android.videoconference.base.activity;

import android.support.v4.app.Fragment;

import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.fragment.FileViewFragment;

/**
 * 文件快速预览页面
 *
 */
public class FileViewActivity extends BaseFragmentStructureActivity {
    @Override
    protected int setTitle() {
        return R.string.tx_file_view_title;
    }

    @Override
    protected Fragment setInitialFragment() {
        return new FileViewFragment();
    }

    @Override
    protected void refreshActivityData() {

    }
}
