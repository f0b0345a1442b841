/*
 * Binds each article as a card as wide as the screen, with an image half that high, and reuses the
 * parent's read lookup to dim articles already read. Sizes, text size and typeface are set only
 * when a card is inflated, because a reused card keeps them. Name, image and alpha are set on
 * every bind, because a recycled card may have shown another article.
 */
package com.garnera.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnera.config.AppConfig;
import com.garnera.iyf.CatregoryArticlesActivty;
import com.garnera.iyf.R;
import com.garnera.tables.Articles_Table;

import java.util.List;

/**
 * The full form of CategoryArticlesAdapter: each article is a card of the screen's width, its
 * image half as high, with its name on a strip at the bottom.
 */
public class ArticleListAdapter extends CategoryArticlesAdapter {

	public ArticleListAdapter(CatregoryArticlesActivty activity, List<Articles_Table> articles, String categoryId) {
		super(activity, articles, categoryId);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Articles_Table article = (Articles_Table) getItem(position);
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.catalog_product_item, null);
			// Pixel sizes come straight from AppConfig.screenWidth, so a width of 1080 makes the
			// image and its container 1080 by 540.
			convertView.findViewById(R.id.btn_productIcon).getLayoutParams().width = AppConfig.screenWidth;
			convertView.findViewById(R.id.btn_productIcon).getLayoutParams().height = AppConfig.screenWidth / 2;
			convertView.findViewById(R.id.rlIconContainer).getLayoutParams().width = AppConfig.screenWidth;
			convertView.findViewById(R.id.rlIconContainer).getLayoutParams().height = AppConfig.screenWidth / 2;
			convertView.findViewById(R.id.rlIconName).getLayoutParams().height = activity.toScaledWidth(24);
			TextView name = convertView.findViewById(R.id.txt_product_name);
			name.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.toScaledWidthFloat(14));
			name.setTypeface(activity.storage.getFonts().labelTypeface);
		}
		((TextView) convertView.findViewById(R.id.txt_product_name)).setText(article.getArticleName());
		ImageView image = convertView.findViewById(R.id.btn_productIcon);
		// The image is requested at the card's own size, passed back through toUnscaledWidth, so
		// the loader works at the size that is shown.
		imageLoader.loadImage(activity, article.getArticleThumb(), image,
				activity.toUnscaledWidth(AppConfig.screenWidth), activity.toUnscaledWidth(AppConfig.screenWidth / 2),
				false, false, false);
		// Alpha is set on both branches, so a recycled card that showed a read article becomes
		// opaque again.
		convertView.setAlpha(isRead(article) ? 0.5f : 1f);
		return convertView;
	}
}
