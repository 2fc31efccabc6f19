/*
 * Shows a failed-to-load image chosen from the default locale. English gets the English asset.
 * Chinese gets the simplified asset when the country is CN and the traditional one for any other
 * country. Every other language falls back to the simplified asset.
 */
package com.talteza.android.videoconference.base.activity;

import android.widget.ImageView;

import com.talteza.android.framework.vidyo.core.BaseVidyoActivity;
import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;

import java.util.Locale;

/**
 * 用于显示failed_to_load图片
 *
 */
public class ConferenceCannotFindActivity extends BaseVidyoActivity {


    @Override
    public void initView() {
        setContentView(R.layout.activity_cannot_find_conference);
        ImageView iv = (ImageView) findViewById(R.id.iv_cannot_find_conference);
        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage();
        if ("en".equals(lang)) {
            MyApplication.getImageLoader().display(iv, "assets/failed_to_load_en.png");
        } else if ("zh".equals(lang)) {
            // Reached only for language "zh". Country "CN" selects the _sc image, while any other
            // country, for example "TW" or "HK", selects _tc.
            String country = locale.getCountry();
            if ("CN".equals(country)) {
                MyApplication.getImageLoader().display(iv, "assets/failed_to_load_sc.png");
            } else {
                MyApplication.getImageLoader().display(iv, "assets/failed_to_load_tc.png");
            }
        } else {
            // Other languages, for example "fr", reuse the simplified Chinese image rather than
            // the English one.
            MyApplication.getImageLoader().display(iv, "assets/failed_to_load_sc.png");
        }
    }

}
