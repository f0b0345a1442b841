/*
 * Binds articles to rows built by ItemAdapter.inflateRow and marks each read article through a
 * count query on the read table. ArticleListAdapter reuses both the read lookup and the category
 * id. No touch listener is set here.
 */
package com.garnera.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnera.iyf.CatregoryArticlesActivty;
import com.garnera.iyf.R;
import com.garnera.tables.Article_Read_Table_Dao;
import com.garnera.tables.Articles_Table;

import java.util.List;

/**
 * The articles of one category as rows, each with its thumbnail, its name and an arrow. Articles
 * already read are shown dimmed. Taps are handled by the screen's own gesture listener.
 */
public class CategoryArticlesAdapter extends ItemAdapter<CatregoryArticlesActivty, Articles_Table> {

	protected Long categoryId;

	public CategoryArticlesAdapter(CatregoryArticlesActivty activity, List<Articles_Table> articles, String categoryId) {
		super(activity, articles);
		// The id arrives as text, and Long.valueOf throws NumberFormatException when it is null or
		// not a decimal number, so construction fails in that case.
		this.categoryId = Long.valueOf(categoryId);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Articles_Table article = (Articles_Table) getItem(position);
		if (convertView == null) {
			convertView = inflateRow();
		}
		((TextView) convertView.findViewById(R.id.txt_resource)).setText(article.getArticleName());
		ImageView thumbnail = convertView.findViewById(R.id.book_resource);
		// The 30 by 30 request matches the 30-unit icon that inflateRow sizes.
		imageLoader.loadImage(activity, article.getArticleThumb(), thumbnail, 30, 30, false, false, false);
		convertView.setAlpha(isRead(article) ? 0.5f : 1f);
		return convertView;
	}

	/**
	 * True when a read record exists for the article in this category.
	 */
	protected boolean isRead(Articles_Table article) {
		// One query runs on every bind and matches both the category and the article id, so a read
		// record of the same article under another category does not count.
		return activity.articleReadDao.queryBuilder()
				.where(Article_Read_Table_Dao.Properties.Category_id.eq(categoryId),
						Article_Read_Table_Dao.Properties.Read_article_id.eq(article.getArticleId()))
				.count() > 0;
	}
}
