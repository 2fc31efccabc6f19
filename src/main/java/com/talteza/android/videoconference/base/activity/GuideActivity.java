/*
 * First-run guide that builds three full-screen image pages in a ViewPager. The images are
 * simplified Chinese, traditional Chinese or English, chosen from the default locale. Tapping the
 * last page closes the guide. When the licence mechanism is enabled, process posts a delayed
 * message so the handler runs the licence login 900 ms later.
 */
package com.talteza.android.videoconference.base.activity;

import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talteza.android.framework.vidyo.core.BaseVidyoActivity;
import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.utils.LisenceHelper;

import java.util.ArrayList;
import java.util.Locale;

import talteza.android.library.adapter.SimpleViewPagerAdapter;
import talteza.android.library.base.callback.OnPageChangeSimpleListener;

public class GuideActivity extends BaseVidyoActivity {

    private ViewPager vp;
    /**
     * Filled in initView with one ImageView per image index, then handed to the pager adapter.
     */
    private ArrayList<View> views = new ArrayList<View>();

    /**
     * The three arrays are indexed together, so they must have equal length. The loop bound comes
     * from this array.
     */
    private String[] imgsStringCh = {
            "assets/img_guide_ch_1.png",
            "assets/img_guide_ch_2.png",
            "assets/img_guide_ch_3.png",};
    private String[] imgsStringTw = {
            "assets/img_guide_tw_1.png",
            "assets/img_guide_tw_2.png",
            "assets/img_guide_tw_3.png",};
    private String[] imgsStringEn = {
            "assets/img_guide_en_1.png",
            "assets/img_guide_en_2.png",
            "assets/img_guide_en_3.png",};
    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each page's tag holds its index, 0 to 2. The check for 2 ties closing to the last of
            // three images.
            int tag = (Integer) v.getTag();
            // 如果是最后一张，就关闭引导页
            if (tag == 2) {
                finish();
            }

        }
    };
    /**
     * Page change listener whose onPageSelected does nothing.
     */
    private ViewPager.OnPageChangeListener onchange = new OnPageChangeSimpleListener() {
        @Override
        public void onPageSelected(int position) {
        }
    };

    /**
     * Any message, whatever its what value, triggers the licence login. Only process posts to this
     * handler.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LisenceHelper.getInstance().login(GuideActivity.this);
        }
    };

    @Override
    public void initView() {
        setContentView(R.layout.activity_guide);
        MyApplication.configSetting();
        vp = (ViewPager) findViewById(R.id.vp);

        //获取语言
        String localLan = Locale.getDefault().toString();
        for (int i = 0; i < imgsStringCh.length; i++) {
            ImageView imv = new ImageView(this);
            imv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Pages 0 to 2 get ids 101 to 103.
            imv.setId(i + 101);
            imv.setTag(i);
            String assetPath;
            if (!TextUtils.isEmpty(localLan) && localLan.contains("zh_CN")) {
                assetPath = imgsStringCh[i];
            } else if (!TextUtils.isEmpty(localLan) && localLan.contains("zh_TW")) {
                assetPath = imgsStringTw[i];
            } else {
                assetPath = imgsStringEn[i];
            }
            MyApplication.getImageLoader().display(imv, assetPath);
            imv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imv.setOnClickListener(onclick);
            views.add(imv);
        }
        vp.setAdapter(new SimpleViewPagerAdapter(views));
        vp.setOnPageChangeListener(onchange);

    }

    @Override
    public void process() {
        if(MyApplication.getInstance().enableLisenceMechanism){
            // Delayed by 900 ms. The 0 passed as what is never inspected by the handler.
            handler.sendEmptyMessageDelayed(0, 900);
        }
    }
}
