/*
 * Binds the generic zoom view to the article image screen. The constructor starts at the screen's
 * remembered position, and getImages supplies the stored article image list. showImage loads the
 * entry at currentIndex and writes that index back to the screen. The arrow hooks do nothing, so
 * paging happens through gestures.
 */
package com.garnera.model;

import com.garnera.config.AppConfig;
import com.garnera.iyf.ZoomImageActivity;
import com.garnera.tables.Article_Images_Table;

import java.util.List;

/**
 * The zoomable image of the article image screen. Zoom, drag, double tap and fling come from
 * ZoomImageView; a fling pages through the article images kept in storage.
 */
public class TouchImageView extends ZoomImageView {

    private ZoomImageActivity zoomActivity = null;

    public TouchImageView(ZoomImageActivity context) {
        super(context);
        this.zoomActivity = context;
        this.currentIndex = context.getPosition();
    }

    @Override
    protected List<?> getImages() {
        return this.host.storage.getArticleImages();
    }

    /**
     * Loads the image at currentIndex, shows its caption and keeps the screen's position on it, so
     * a configuration change reloads the same image.
     */
    @Override
    protected void showImage() {
        // The list must hold Article_Images_Table entries or the cast throws ClassCastException;
        // an index outside the list throws IndexOutOfBoundsException.
        Article_Images_Table image = (Article_Images_Table) getImages().get(this.currentIndex);
        // This view is the load target. The requested size is the screen size passed through the
        // activity's toUnscaledWidth and toUnscaledHeight.
        this.host.storage.getPhotoPresenter().loadImage(this.zoomActivity, image.getImageUrl(), this,
                this.zoomActivity.toUnscaledWidth(AppConfig.screenWidth), this.zoomActivity.toUnscaledHeight(AppConfig.screenHeight));
        this.zoomActivity.getCaptionView().setText(image.getCaption());
        this.zoomActivity.setPosition(this.currentIndex);
    }

    /**
     * The article image screen has no arrows.
     */
    @Override
    protected void setNextArrowVisible(final boolean show) {
    }

    @Override
    protected void setPrevArrowVisible(final boolean show) {
    }
}
