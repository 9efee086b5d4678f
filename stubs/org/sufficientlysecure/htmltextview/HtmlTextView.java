// Stand-in for org.sufficientlysecure.htmltextview (html-textview), which no registry serves; written from the app's callers.
package org.sufficientlysecure.htmltextview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

/** A TextView showing HTML, with clickable links. */
public class HtmlTextView extends TextView {

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the HTML; the getter resolves <img src="name"> to the app's drawable of that name. */
    public void setHtmlFromString(String html, LocalImageGetter imageGetter) {
        setText(Html.fromHtml(html, imageGetter.forContext(getContext()), null));
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    /** Images from the app's drawable resources, by name; an unknown name gives no image. */
    public static class LocalImageGetter {

        public LocalImageGetter() {
        }

        Html.ImageGetter forContext(final Context context) {
            return new Html.ImageGetter() {
                @Override
                public Drawable getDrawable(String source) {
                    int id = context.getResources().getIdentifier(source, "drawable", context.getPackageName());
                    if (id == 0) {
                        return null;
                    }
                    Drawable d = context.getResources().getDrawable(id);
                    d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                    return d;
                }
            };
        }
    }
}
