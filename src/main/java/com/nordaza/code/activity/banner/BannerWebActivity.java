package com.nordaza.code.activity.banner;

import com.nordaza.code.activity.service.WebActivity;
import com.nordaza.code.model.entity.BannerEntity;

/** Shows the location page of the BannerEntity in extra "banner_share_info". */
public class BannerWebActivity extends WebActivity {

    @Override
    protected String getPageUrl() {
        return ((BannerEntity) getIntent().getSerializableExtra("banner_share_info")).getLocation();
    }
}
