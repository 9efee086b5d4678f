package com.ixdetra.nursing.ui.mynews;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.design.widget.CollapsingToolbarLayout;

import com.ixdetra.nursing.AppTest;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.bean.NewsBean;
import com.ixdetra.nursing.utils.GsonBuilderUtil;

import org.junit.Test;

/** O12: a news article the host hands over; its text comes from an outside service, out of reach here. */
public class NewsDetailTest extends AppTest {

    @Test
    public void theArticleShowsTheTitleItWasHanded() {
        NewsBean news = GsonBuilderUtil.create().fromJson("{\"id\":7,\"title\":\"护理新规\",\"img\":\"/a.jpg\"}", NewsBean.class);
        app.start(new Intent().setClassName(app.app, NewsDetailActivity.class.getName()).putExtra("news", news));
        assertEquals(NewsDetailActivity.class, app.activity().getClass());
        assertEquals("护理新规", ((CollapsingToolbarLayout) app.activity().findViewById(R.id.collapsing_toolbar)).getTitle().toString());
    }
}
