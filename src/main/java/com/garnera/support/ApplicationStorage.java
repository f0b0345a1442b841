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
    private boolean synced = false;
    private boolean ready = false;
    private boolean refreshing = false;
    private LabelPair productFilter = null;
    private HashMap<String, Long> timestamps = new HashMap<String, Long>();
    private HashMap<String, String> settings = new HashMap<String, String>();
    private ArticleLink accountInfo = null;
    private ProductLink categoryState = null;
    private ResourceType articleState = null;
    private Group_Table group = null;
    private List<Article_Images_Table> articleImages = null;
    private List<Catalog_Images_Table> catalogImages = null;
    private CategoryLink productBrowser = null;
    private Catalog_Table catalog = null;
    private int layoutMode = AppConfig.pageIndex;
    private Fonts photoList = null;
    private AppPreferences preferences = null;
    private boolean dirty = false;
    private ImageRecord productDetails = null;
    private ChatSessionManager productSummary = null;
    private BitmapLoader photoPresenter = null;
    public static DaoMaster.DevOpenHelper dbHelper = null;

    public void onCreate() {
        super.onCreate();

        if (dbHelper == null) {
            dbHelper = new DaoMaster.DevOpenHelper(this, "banyan-db", null);
        }
    }

    public synchronized static SQLiteDatabase getDatabase() {
        return dbHelper.getWritableDatabase();
    }

    public void setLocale(String localeText) {
        locale = new Locale(localeText);
        Resources res = this.getResources();
        // Change locale settings in the app.
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = locale;
        res.updateConfiguration(conf, dm);
    }

    public AppPreferences getPreferences() {
        return preferences;
    }

    public synchronized com.google.firebase.a.a_2 getFirebaseAnalytics() {
        return com.google.firebase.a.a_2.a(this);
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
        return productSummary;
    }

    public void setChatSessionManager(ChatSessionManager productSummary) {
        this.productSummary = productSummary;
    }

    public void setPreferences(AppPreferences preferences) {
        this.preferences = preferences;
    }

    public Fonts getFonts() {
        return photoList;
    }

    public void setPhotoList(Fonts photoList) {
        this.photoList = photoList;
    }

    public boolean isExitRequested() {
        return synced;
    }

    public void setExitRequested(boolean synced) {
        this.synced = synced;
    }

    public void setSessionActive(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public void putSetting(String key, String value) {
        settings.put(key, value);
    }

    public HashMap<String, String> getSettings() {
        return settings;
    }

    public void setSelectedItem(LabelPair productFilter) {
        this.productFilter = productFilter;
    }

    public LabelPair getSelectedItem() {
        return productFilter;
    }

    public boolean isInitialized() {
        return ready;
    }

    public void setInitialized(boolean ready) {
        this.ready = ready;
    }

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
        return articleState;
    }

    public void setSelectedResourceType(ResourceType articleState) {
        this.articleState = articleState;
    }

    public Group_Table getCurrentGroup() {
        return group;
    }

    public void setCurrentGroup(Group_Table group) {
        this.group = group;
    }

    public ArticleLink getArticleLink() {
        return accountInfo;
    }

    public void setArticleLink(ArticleLink accountInfo) {
        this.accountInfo = accountInfo;
    }

    public ProductLink getCurrentProduct() {
        return categoryState;
    }

    public void setCurrentProduct(ProductLink categoryState) {
        this.categoryState = categoryState;
    }

    public void setSelectedCategory(CategoryLink productBrowser) {
        this.productBrowser = productBrowser;
    }

    public CategoryLink getSelectedCategory() {
        return productBrowser;
    }

    public void setCatalog(Catalog_Table catalog) {
        this.catalog = catalog;
    }

    public Catalog_Table getSelectedCatalog() {
        return catalog;
    }

    public void setSelectedId(long selectedId) {
        this.selectedId = selectedId;
    }

    public void setAdIndex(int pageIndex) {
        this.layoutMode = pageIndex;
    }

    public int getAdIndex() {
        return layoutMode;
    }

    public ImageRecord getCurrentPhoto() {
        return productDetails;
    }

    public void setCurrentPhoto(ImageRecord productDetails) {
        this.productDetails = productDetails;
    }

    @Override
    public void onTerminate() {
        if (timestamps != null)
            timestamps.clear();
        if (settings != null)
            settings.clear();
        if (articleImages != null)
            articleImages.clear();

        synced = false;
        refreshing = false;
        ready = false;
    }

    public void setSubCatalog(SubCatalog_Table subCatalog) {
        this.subCatalog = subCatalog;
    }

    public SubCatalog_Table getSubCatalog() {
        return subCatalog;
    }
    public List<Catalog_Product_Table> products = null;

    Locale locale = null;

}
