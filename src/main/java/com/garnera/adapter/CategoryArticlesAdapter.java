package com.garnera.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnera.iyf.CatregoryArticlesActivty;
import com.garnera.iyf.R;
import com.garnera.model.BitmapLoader;
import com.garnera.tables.Article_Read_Table_Dao;
import com.garnera.tables.Articles_Table;

import java.util.List;

/**
 * The articles of one category as rows, each with its thumbnail, its name and an arrow. Articles
 * already read are shown dimmed. Taps are handled by the screen's own gesture listener.
 */
public class CategoryArticlesAdapter extends BaseAdapter {

	protected CatregoryArticlesActivty activity;
	protected List<Articles_Table> articles;
	protected Long categoryId;
	protected BitmapLoader imageLoader = null;

	public CategoryArticlesAdapter(CatregoryArticlesActivty activity, List<Articles_Table> articles, String categoryId) {
		this.activity = activity;
		this.articles = articles;
		this.categoryId = Long.valueOf(categoryId);
		imageLoader = new BitmapLoader(activity);
	}

	@Override
	public int getCount() {
		return articles.size();
	}

	@Override
	public Object getItem(int position) {
		return articles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return articles.indexOf(getItem(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Articles_Table article = (Articles_Table) getItem(position);
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.booking_resource_type_item, null);
			convertView.findViewById(R.id.rl2).setPadding(activity.toScaledWidth(5), activity.toScaledHeight(5),
					activity.toScaledWidth(5), activity.toScaledHeight(5));
			TextView name = (TextView) convertView.findViewById(R.id.txt_resource);
			name.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.toScaledWidthFloat(14));
			name.setTypeface(activity.storage.getFonts().labelTypeface);
			name.setPadding(activity.toScaledWidth(10), 0, 0, 0);
			convertView.findViewById(R.id.iv_arrow).getLayoutParams().width = activity.toScaledWidth(8);
			convertView.findViewById(R.id.iv_arrow).getLayoutParams().height = activity.toScaledWidth(8);
			convertView.findViewById(R.id.book_resource).getLayoutParams().width = activity.toScaledWidth(30);
			convertView.findViewById(R.id.book_resource).getLayoutParams().height = activity.toScaledWidth(30);
		}
		((TextView) convertView.findViewById(R.id.txt_resource)).setText(article.getArticleName());
		ImageView thumbnail = (ImageView) convertView.findViewById(R.id.book_resource);
		imageLoader.loadImage(activity, article.getArticleThumb(), thumbnail, 30, 30, false, false, false);
		convertView.setAlpha(isRead(article) ? 0.5f : 1f);
		return convertView;
	}

	/**
	 * True when a read record exists for the article in this category.
	 */
	protected boolean isRead(Articles_Table article) {
		return activity.articleReadDao.queryBuilder()
				.where(Article_Read_Table_Dao.Properties.Category_id.eq(categoryId),
						Article_Read_Table_Dao.Properties.Read_article_id.eq(article.getArticleId()))
				.count() > 0;
	}
}
