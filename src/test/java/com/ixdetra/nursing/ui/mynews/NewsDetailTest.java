/*
 * Starts the news detail screen with a news extra and checks what it shows: the title in the
 * collapsing toolbar, the article text fetched for the article's id, and the picture. An id for
 * which the service has no text leaves the body empty and the progress view gone.
 */
package com.ixdetra.nursing.ui.mynews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.CollapsingToolbarLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetra.nursing.AppTest;
import com.ixdetra.nursing.R;

import org.junit.Test;

/** A news article the host hands over; its text and picture come from the news service's stand-in. */
public class NewsDetailTest extends AppTest {

    @Test
    public void theArticleShowsItsTitlePictureAndTheTextTheServiceHolds() {
        // The extra carries only the id, title and picture path, so the body text checked below
        // must have been fetched by id.
        app.start(NewsDetailActivity.class.getName(), "news=NewsBean{\"id\":2,\"title\":\"护士交接班规范\",\"img\":\"/news-2.png\"}");
        assertEquals("护士交接班规范", ((CollapsingToolbarLayout) app.activity().findViewById(R.id.collapsing_toolbar)).getTitle().toString());
        assertTrue(((TextView) app.activity().findViewById(R.id.htNewsContent)).getText().toString().contains("交接双方签字后方可离岗"));
        assertNotNull(((ImageView) app.activity().findViewById(R.id.ivImage)).getDrawable());
    }

    @Test
    public void anArticleTheServiceDoesNotHoldLeavesTheTextEmptyAndTheProgressHidden() {
        app.start(NewsDetailActivity.class.getName(), "news=NewsBean{\"id\":9,\"title\":\"旧闻\",\"img\":\"/news-9.png\"}");
        assertEquals("", ((TextView) app.activity().findViewById(R.id.htNewsContent)).getText().toString());
        // The progress view is hidden even though no text arrived.
        assertEquals(View.GONE, app.activity().findViewById(R.id.progress).getVisibility());
    }
}
