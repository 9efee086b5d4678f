/*
 * Displays one news item passed in the launching Intent under the key "news". Its title goes into
 * the collapsing toolbar, and its image is loaded from a fixed base path joined with getImg(). Its
 * full body is fetched by id with an HTTP GET and rendered as HTML. The progress bar is shown from
 * the request's onStart and hidden on success or failure. If the extra is missing, only the
 * toolbar and back navigation are set up.
 */
package com.ixdetra.nursing.ui.mynews;

import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.bean.NewsBean;
import com.ixdetra.nursing.common.Client;
import com.ixdetra.nursing.common.URLs;
import com.ixdetra.nursing.ui.BaseRequestCallBack;
import com.ixdetra.nursing.utils.GsonBuilderUtil;

import org.sufficientlysecure.htmltextview.HtmlTextView;

public class NewsDetailActivity extends AppCompatActivity {

    private ProgressBar mProgressBar;
    private HtmlTextView mTVNewsContent;
    private ImageView mImage;
    private NewsBean mNews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        mProgressBar = (ProgressBar) findViewById(R.id.progress);
        mTVNewsContent = (HtmlTextView) findViewById(R.id.htNewsContent);
        mImage = (ImageView) findViewById(R.id.ivImage);
        hideProgress();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Show the Up button in the action bar.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // getSerializableExtra returns null when the extra is absent, so everything that depends
        // on the item sits inside the null check.
        mNews= (NewsBean) getIntent().getSerializableExtra("news");
        if (mNews!=null) {
            CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
            collapsingToolbar.setTitle(mNews.getTitle());
            BitmapUtils bitmapUtils=new BitmapUtils(this);
            // getImg() is joined to the base with no separator added, so it supplies the rest of
            // the path.
            bitmapUtils.display(mImage,"http://tnfs.tngou.net/image"+mNews.getImg());
            showNews(mNews.getId());
        }
    }

    public void showProgress() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        mProgressBar.setVisibility(View.GONE);
    }

    //加载新闻具体内容
    public void showNews(Integer id) {
        // The id is sent as a query parameter built with id + "", so a null id becomes the text
        // "null".
        final String url = URLs.getNewsInfoshow();
        RequestParams rq = new RequestParams();
        rq.addHeader("apikey", "YOUR_API_KEY");
        rq.addQueryStringParameter("id", id + "");
        //get请求通讯
        Client.getInstance().send(HttpRequest.HttpMethod.GET, url, rq, new BaseRequestCallBack(this) {
            @Override
            public void onStart() {
                showProgress();
            }

            @Override
            public void onOK(String responseInfo) {
                LogUtils.d(responseInfo);
                hideProgress();
                //这里使用 GsonBuilderUtil来创建Gson,你也可以直接使用new Gson()
                Gson gson = GsonBuilderUtil.create();
                try {
                    // The response is parsed as a NewsBean whose message field holds the HTML
                    // body. A parse error or a null bean is caught and only printed, which leaves
                    // the content view empty.
                    NewsBean modelInformation = gson.fromJson(responseInfo, NewsBean.class);
                    mTVNewsContent.setHtmlFromString(modelInformation.getMessage(),
                            new HtmlTextView.LocalImageGetter());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Keeps the base callback's failure handling, then hides the spinner shown by
                // onStart.
                super.onFailure(e, s);
                hideProgress();
            }
        });
    }
}
