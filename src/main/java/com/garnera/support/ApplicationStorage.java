/*
 * Holds state shared across the app's activities for the life of the process. This includes the
 * current selections, cached lists, the AppPreferences and Fonts objects, the photo presenter, the
 * chat session manager and a static database helper. Most members are plain fields that one screen
 * sets and another reads; nothing here is written to disk, so a new process starts from the
 * initial values. The database helper is created once in onCreate and handed out as a writable
 * database by the static getDatabase.
 */
package com.garnera.support;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.util.DisplayMetrics;

import com.garnera.config.AppConfig;
import com.garnera.model.ArticleLink;
import com.garnera.model.ResourceType;
import com.garnera.model.BitmapLoader;
import com.garnera.model.ProductLink;
import com.garnera.model.ChatSessionManager;
import com.garnera.model.ImageRecord;
import com.garnera.model.LabelPair;
import com.garnera.model.Fonts;
import com.garnera.model.CategoryLink;
import com.garnera.tables.Article_Images_Table;
import com.garnera.tables.Catalog_Images_Table;
import com.garnera.tables.Catalog_Product_Table;
import com.garnera.tables.Catalog_Table;
import com.garnera.tables.DaoMaster;
import com.garnera.tables.Group_Table;
import com.garnera.tables.SubCatalog_Table;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ApplicationStorage extends Application {

    private SubCatalog_Table subCatalog = null;
    private long selectedId = 0;
    private boolean exitRequested = false;
    private boolean initialized = false;
    private boolean sessionActive = false;
    private LabelPair selectedItem = null;
    /**
     * readArticles maps an article id to a category id; putting the same article again replaces
     * its category.
     */
    private HashMap<String, Long> timestamps = new HashMap<String, Long>();
    private HashMap<String, String> readArticles = new HashMap<String, String>();
    private ArticleLink articleLink = null;
    private ProductLink currentProduct = null;
    private ResourceType selectedResourceType = null;
    private Group_Table currentGroup = null;
    private List<Article_Images_Table> articleImages = null;
    private List<Catalog_Images_Table> catalogImages = null;
    private CategoryLink selectedCategory = null;
    private Catalog_Table selectedCatalog = null;
    /**
     * Starts from AppConfig.firstAdIndex and changes only through setAdIndex.
     */
    private int adIndex = AppConfig.firstAdIndex;
    private Fonts fonts = null;
    /**
     * Null until setPreferences is called; getPreferences returns whatever was last set.
     */
    private AppPreferences preferences = null;
    private boolean dirty = false;
    private ImageRecord currentPhoto = null;
    private ChatSessionManager chatSessionManager = null;
    /**
     * The BitmapLoader shared with ZoomableImageView, which creates one when this is null and
     * replaces it on each photo change.
     */
    private BitmapLoader photoPresenter = null;
    /**
     * Static so getDatabase can reach it without an instance; the null check in onCreate keeps one
     * helper for the process.
     */
    public static DaoMaster.DevOpenHelper dbHelper = null;

    public void onCreate() {
        super.onCreate();

        if (dbHelper == null) {
            // Opens or creates the database named banyan-db with the default cursor factory.
            dbHelper = new DaoMaster.DevOpenHelper(this, "banyan-db", null);
        }
    }

    /**
     * Synchronized on the class, so concurrent callers fetch the writable database one at a time;
     * dbHelper must already exist, which onCreate arranges.
     */
    public synchronized static SQLiteDatabase getDatabase() {
        return dbHelper.getWritableDatabase();
    }

    /**
     * Builds a Locale from the language code, keeps it in the locale field and pushes it into the
     * app resources' configuration, so resources looked up afterwards use that language.
     */
    public void setLocale(String language) {
        locale = new Locale(language);
        Resources resources = this.getResources();
        // Change locale settings in the app.
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        config.locale = locale;
        resources.updateConfiguration(config, metrics);
    }

    public AppPreferences getPreferences() {
        return preferences;
    }

    /**
     * Asks FirebaseAnalytics for its instance on every call instead of holding a reference.
     */
    public synchronized com.google.firebase.analytics.FirebaseAnalytics getFirebaseAnalytics() {
        return com.google.firebase.analytics.FirebaseAnalytics.getInstance(this);
    }

    public List<Catalog_Product_Table> getCatalogProducts() {
        return products;
    }

    public void setProducts(List<Catalog_Product_Table> products) {
        this.products = products;
    }

    public void setPhotoPresenter(BitmapLoader photoPresenter) {
        this.photoPresenter = photoPresenter;
    }

    public BitmapLoader getPhotoPresenter() {
        return photoPresenter;
    }

    public ChatSessionManager getChatSessionManager() {
        return chatSessionManager;
    }

    public void setChatSessionManager(ChatSessionManager chatSessionManager) {
        this.chatSessionManager = chatSessionManager;
    }

    public void setPreferences(AppPreferences preferences) {
        this.preferences = preferences;
    }

    public Fonts getFonts() {
        return fonts;
    }

    public void setFonts(Fonts fonts) {
        this.fonts = fonts;
    }

    public boolean isExitRequested() {
        return exitRequested;
    }

    public void setExitRequested(boolean exitRequested) {
        this.exitRequested = exitRequested;
    }

    public void setSessionActive(boolean sessionActive) {
        this.sessionActive = sessionActive;
    }

    public void putReadArticle(String articleId, String categoryId) {
        readArticles.put(articleId, categoryId);
    }

    /**
     * Returns the live map, so a caller's changes show up here, and onTerminate clears it.
     */
    public HashMap<String, String> getReadArticles() {
        return readArticles;
    }

    public void setSelectedItem(LabelPair selectedItem) {
        this.selectedItem = selectedItem;
    }

    public LabelPair getSelectedItem() {
        return selectedItem;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    /**
     * Keeps the list itself, so the clear in onTerminate also empties the caller's list.
     */
    public void setArticleImages(List<Article_Images_Table> articleImages) {
        this.articleImages = articleImages;
    }

    public List<Article_Images_Table> getArticleImages() {
        return articleImages;
    }

    public void setCatalogImages(List<Catalog_Images_Table> catalogImages) {
        this.catalogImages = catalogImages;
    }

    public List<Catalog_Images_Table> getCatalogImages() {
        return catalogImages;
    }

    public ResourceType getSelectedResourceType() {
        return selectedResourceType;
    }

    public void setSelectedResourceType(ResourceType selectedResourceType) {
        this.selectedResourceType = selectedResourceType;
    }

    public Group_Table getCurrentGroup() {
        return currentGroup;
    }

    public void setCurrentGroup(Group_Table currentGroup) {
        this.currentGroup = currentGroup;
    }

    public ArticleLink getArticleLink() {
        return articleLink;
    }

    public void setArticleLink(ArticleLink articleLink) {
        this.articleLink = articleLink;
    }

    public ProductLink getCurrentProduct() {
        return currentProduct;
    }

    public void setCurrentProduct(ProductLink currentProduct) {
        this.currentProduct = currentProduct;
    }

    public void setSelectedCategory(CategoryLink selectedCategory) {
        this.selectedCategory = selectedCategory;
    }

    public CategoryLink getSelectedCategory() {
        return selectedCategory;
    }

    public void setSelectedCatalog(Catalog_Table selectedCatalog) {
        this.selectedCatalog = selectedCatalog;
    }

    public Catalog_Table getSelectedCatalog() {
        return selectedCatalog;
    }

    public void setSelectedId(long selectedId) {
        this.selectedId = selectedId;
    }

    public void setAdIndex(int adIndex) {
        this.adIndex = adIndex;
    }

    public int getAdIndex() {
        return adIndex;
    }

    public ImageRecord getCurrentPhoto() {
        return currentPhoto;
    }

    public void setCurrentPhoto(ImageRecord currentPhoto) {
        this.currentPhoto = currentPhoto;
    }

    /**
     * Clears the two maps and the article image list and resets the three flags; the other
     * selections keep their references.
     */
    @Override
    public void onTerminate() {
        if (timestamps != null)
            timestamps.clear();
        if (readArticles != null)
            readArticles.clear();
        if (articleImages != null)
            articleImages.clear();

        exitRequested = false;
        sessionActive = false;
        initialized = false;
    }

    public void setSubCatalog(SubCatalog_Table subCatalog) {
        this.subCatalog = subCatalog;
    }

    public SubCatalog_Table getSubCatalog() {
        return subCatalog;
    }
    /**
     * Backs getCatalogProducts and setProducts; because it is public it can also be set directly.
     */
    public List<Catalog_Product_Table> products = null;

    /**
     * The last locale set through setLocale, and null until then.
     */
    Locale locale = null;

}
