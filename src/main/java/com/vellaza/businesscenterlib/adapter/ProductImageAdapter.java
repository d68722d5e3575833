/*
 * Feeds a ViewPager with one full-size, fit-centred ImageView per Document. instantiateItem
 * creates each page's view, adds it to the container and returns it as the page key, and
 * destroyItem removes it again. A null document list gives zero pages.
 */
package com.vellaza.businesscenterlib.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.vellaza.baselib.model.category_list_model.Document;

import java.util.List;

/**
 * Pages of a product's images, one ImageView per document, loaded with Picasso.
 */
public class ProductImageAdapter extends PagerAdapter {
    private final Context context;
    private final List<Document> documents;

    public ProductImageAdapter(Context context, List<Document> documents) {
        this.context = context;
        this.documents = documents;
    }

    @Override
    public int getCount() {
        return documents == null ? 0 : documents.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This works because instantiateItem returns the view itself as the key object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        String url = documents.get(position).getUrl();
        // A null or empty URL skips Picasso and leaves the page blank.
        if (url != null && !url.isEmpty()) {
            Picasso.with(context).load(url).into(imageView);
        }
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
