package com.meldavo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.TextView;

import com.meldavo.utils.Utils;

/**
 * Html.ImageGetter for HTML shown in a TextView: each <img> gets an empty placeholder at once,
 * the image is loaded in the background (from a URL, or a local file path), and the text view
 * is laid out again once it has arrived.
 */
public class URLImageParser implements Html.ImageGetter {

    private Context context;
    private TextView textView;

    public URLImageParser(Context context, TextView textView) {
        this.context = context;
        this.textView = textView;
    }

    @Override
    public Drawable getDrawable(String source) {
        URLDrawable urlDrawable = new URLDrawable();
        new ImageGetterAsyncTask(urlDrawable).execute(source);
        return urlDrawable;
    }

    private class ImageGetterAsyncTask extends AsyncTask<String, Void, Bitmap> {
        private URLDrawable urlDrawable;

        ImageGetterAsyncTask(URLDrawable urlDrawable) {
            this.urlDrawable = urlDrawable;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            String source = params[0];
            if (source == null) {
                return null;
            }
            if (source.startsWith("http")) {
                byte[] data = Utils.getAssetBinaryFromUrl(source);
                return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
            }
            return BitmapFactory.decodeFile(source.replace("file://", ""));
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                // Images wider than the text view are scaled down to its width.
                int width = drawable.getIntrinsicWidth();
                int height = drawable.getIntrinsicHeight();
                int maxWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
                if (maxWidth > 0 && width > maxWidth) {
                    height = height * maxWidth / width;
                    width = maxWidth;
                }
                drawable.setBounds(0, 0, width, height);
                urlDrawable.setBounds(0, 0, width, height);
                urlDrawable.drawable = drawable;
                // Setting the same text again makes the view measure the new image size.
                textView.setText(textView.getText());
            }
        }
    }

    private static class URLDrawable extends BitmapDrawable {
        Drawable drawable;

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }
    }
}
