/*
 * Builds one DAO for each of the eighteen tables and keeps them for the life of a single session.
 * The constructor runs three fixed passes. First it clones each table's config from the map
 * DaoMaster hands over and gives the clone an identity scope of the requested type. Next it
 * constructs each DAO over its config with this session as owner, and last it registers each DAO
 * under its entity class so the inherited generic methods can find it. clearIdentityScopes uses
 * the same per-session configs to empty every cache at once, and the getters return the DAOs built
 * here.
 */
package com.garnera.tables;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.identityscope.IdentityScopeType;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    /**
     * One config per table, kept so that clearIdentityScopes can still reach each table's identity
     * scope after construction. The DAO built over the same config shares that scope.
     */
    private final DaoConfig categoriesConfig;
    private final DaoConfig catalogConfig;
    private final DaoConfig subCatalogConfig;
    private final DaoConfig articlesConfig;
    private final DaoConfig articleDetailsConfig;
    private final DaoConfig catalogImagesConfig;
    private final DaoConfig catalogProductConfig;
    private final DaoConfig catalogProductReadConfig;
    private final DaoConfig catalogDetailsConfig;
    private final DaoConfig userDetailConfig;
    private final DaoConfig articleReadConfig;
    private final DaoConfig articleImagesConfig;
    private final DaoConfig notificationConfig;
    private final DaoConfig advertisementImagesConfig;
    private final DaoConfig commentConfig;
    private final DaoConfig groupConfig;
    private final DaoConfig memberInfoConfig;
    private final DaoConfig addToFavConfig;


    /**
     * Built once in the constructor and never reassigned, so each getter returns the same DAO for
     * the whole life of the session.
     */
    private final Categories_Table_Dao categoriesDao;
    private final Catalog_Table_Dao catalogDao;
    private final SubCatalog_Table_Dao subCatalogDao;
    private final Articles_Table_Dao articlesDao;
    private final Article_Details_Table_Dao articleDetailsDao;
    private final Catalog_Details_Table_Dao catalogDetailsDao;
    private final Catalog_Product_Table_Dao catalogProductDao;
    private final Catalog_Product_Read_Table_Dao catalogProductReadDao;
    private final Catalog_Images_Table_Dao catalogImagesDao;
    private final User_Detail_Table_Dao userDetailDao;
    private final Article_Read_Table_Dao articleReadDao;
    private final Article_Images_Table_Dao articleImagesDao;
    private final Notification_Table_Dao notificationDao;
    private final Advertisement_Images_Table_Dao advertisementImagesDao;
    private final Comment_Table_Dao commentDao;
    private final Group_Table_Dao groupDao;
    private final Member_Info_Table_Dao memberInfoDao;
    private final AddToFav_Table_Dao addToFavDao;



    /**
     * daoConfigMap is keyed by DAO class and must hold every DAO class looked up below. A missing
     * entry gives null, and calling clone on it throws NullPointerException. The type chosen by
     * the caller applies to all eighteen tables alike.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // Keeps the database that every DAO of this session reads and writes through.
        super(db);


        // Cloning before initIdentityScope puts the scope on this session's own config rather than
        // on the entry shared through DaoMaster's map. As a result, two sessions made from the
        // same DaoMaster do not share cached entities.
        categoriesConfig = daoConfigMap.get(Categories_Table_Dao.class).clone();
        categoriesConfig.initIdentityScope(type);
        catalogConfig = daoConfigMap.get(Catalog_Table_Dao.class).clone();
        catalogConfig.initIdentityScope(type);
        subCatalogConfig = daoConfigMap.get(SubCatalog_Table_Dao.class).clone();
        subCatalogConfig.initIdentityScope(type);
        articlesConfig = daoConfigMap.get(Articles_Table_Dao.class).clone();
        articlesConfig.initIdentityScope(type);
        articleDetailsConfig = daoConfigMap.get(Article_Details_Table_Dao.class).clone();
        articleDetailsConfig.initIdentityScope(type);
        catalogImagesConfig = daoConfigMap.get(Catalog_Images_Table_Dao.class).clone();
        catalogImagesConfig.initIdentityScope(type);
        catalogProductConfig = daoConfigMap.get(Catalog_Product_Table_Dao.class).clone();
        catalogProductConfig.initIdentityScope(type);
        catalogProductReadConfig = daoConfigMap.get(Catalog_Product_Read_Table_Dao.class).clone();
        catalogProductReadConfig.initIdentityScope(type);
        catalogDetailsConfig = daoConfigMap.get(Catalog_Details_Table_Dao.class).clone();
        catalogDetailsConfig.initIdentityScope(type);
        userDetailConfig = daoConfigMap.get(User_Detail_Table_Dao.class).clone();
        userDetailConfig.initIdentityScope(type);
        articleReadConfig = daoConfigMap.get(Article_Read_Table_Dao.class).clone();
        articleReadConfig.initIdentityScope(type);
        articleImagesConfig = daoConfigMap.get(Article_Images_Table_Dao.class).clone();
        articleImagesConfig.initIdentityScope(type);
        notificationConfig = daoConfigMap.get(Notification_Table_Dao.class).clone();
        notificationConfig.initIdentityScope(type);
        advertisementImagesConfig = daoConfigMap.get(Advertisement_Images_Table_Dao.class).clone();
        advertisementImagesConfig.initIdentityScope(type);
        commentConfig = daoConfigMap.get(Comment_Table_Dao.class).clone();
        commentConfig.initIdentityScope(type);
        groupConfig = daoConfigMap.get(Group_Table_Dao.class).clone();
        groupConfig.initIdentityScope(type);
        memberInfoConfig = daoConfigMap.get(Member_Info_Table_Dao.class).clone();
        memberInfoConfig.initIdentityScope(type);
        addToFavConfig = daoConfigMap.get(AddToFav_Table_Dao.class).clone();
        addToFavConfig.initIdentityScope(type);


        // Each config must already carry its identity scope at this point, because the DAO is
        // constructed over it. That is why the clone pass has to come before this one.
        categoriesDao = new Categories_Table_Dao(categoriesConfig, this);
        catalogDao = new Catalog_Table_Dao(catalogConfig, this);
        subCatalogDao = new SubCatalog_Table_Dao(subCatalogConfig, this);
        articlesDao = new Articles_Table_Dao(articlesConfig, this);
        articleDetailsDao = new Article_Details_Table_Dao(articleDetailsConfig, this);
        catalogDetailsDao = new Catalog_Details_Table_Dao(catalogDetailsConfig, this);
        catalogProductDao = new Catalog_Product_Table_Dao(catalogProductConfig, this);
        catalogProductReadDao = new Catalog_Product_Read_Table_Dao(catalogProductReadConfig, this);
        catalogImagesDao = new Catalog_Images_Table_Dao(catalogImagesConfig, this);
        userDetailDao = new User_Detail_Table_Dao(userDetailConfig, this);
        articleReadDao = new Article_Read_Table_Dao(articleReadConfig, this);
        articleImagesDao = new Article_Images_Table_Dao(articleImagesConfig, this);
        notificationDao = new Notification_Table_Dao(notificationConfig, this);
        advertisementImagesDao = new Advertisement_Images_Table_Dao(advertisementImagesConfig, this);
        commentDao = new Comment_Table_Dao(commentConfig, this);
        groupDao = new Group_Table_Dao(groupConfig, this);
        memberInfoDao = new Member_Info_Table_Dao(memberInfoConfig, this);
        addToFavDao = new AddToFav_Table_Dao(addToFavConfig, this);



        // Keys here are entity classes, whereas daoConfigMap uses DAO classes. AbstractDaoSession
        // uses this mapping to route calls such as insert or load for an entity object to its DAO,
        // so an entity class left unregistered has no DAO to route to.
        registerDao(Categories_Table.class, categoriesDao);
        registerDao(Catalog_Table.class, catalogDao);
        registerDao(SubCatalog_Table.class, subCatalogDao);
        registerDao(Articles_Table.class, articlesDao);
        registerDao(Article_Details_Table.class, articleDetailsDao);
        registerDao(Catalog_Details_Table.class, catalogDetailsDao);
        registerDao(Catalog_Product_Table.class, catalogProductDao);
        registerDao(Catalog_Product_Read_Table.class, catalogProductReadDao);
        registerDao(Catalog_Images_Table.class, catalogImagesDao);
        registerDao(User_Detail_Table.class, userDetailDao);
        registerDao(Article_Read_Table.class, articleReadDao);
        registerDao(Article_Images_Table.class, articleImagesDao);
        registerDao(Notification_Table.class, notificationDao);
        registerDao(Advertisement_Images_Table.class, advertisementImagesDao);
        registerDao(Comment_Table.class, commentDao);
        registerDao(Group_Table.class, groupDao);
        registerDao(Member_Info_Table.class, memberInfoDao);
        registerDao(AddToFav_Table.class, addToFavDao);


    }
    
    /**
     * Empties the cache of every table so that later loads read rows from the database again. This
     * is needed after data was changed outside these DAOs, since otherwise a cached object can be
     * returned for a key whose row has since changed.
     */
    public void clearIdentityScopes() {
        categoriesConfig.getIdentityScope().clear();
        catalogConfig.getIdentityScope().clear();
        subCatalogConfig.getIdentityScope().clear();
        articlesConfig.getIdentityScope().clear();
        articleDetailsConfig.getIdentityScope().clear();
        catalogImagesConfig.getIdentityScope().clear();
        catalogProductConfig.getIdentityScope().clear();
        catalogProductReadConfig.getIdentityScope().clear();
        catalogDetailsConfig.getIdentityScope().clear();
        userDetailConfig.getIdentityScope().clear();
        articleReadConfig.getIdentityScope().clear();
        articleImagesConfig.getIdentityScope().clear();
        notificationConfig.getIdentityScope().clear();
        advertisementImagesConfig.getIdentityScope().clear();
        commentConfig.getIdentityScope().clear();
        groupConfig.getIdentityScope().clear();
        memberInfoConfig.getIdentityScope().clear();
        addToFavConfig.getIdentityScope().clear();


    }

    /**
     * These getters create nothing. They hand out the DAOs built in the constructor, so repeated
     * calls are cheap and always return the same instance.
     */
    public AddToFav_Table_Dao getAddToFavDao() {
        return addToFavDao;
    }

    public Categories_Table_Dao getCategoriesDao() {
        return categoriesDao;
    }

    public Catalog_Table_Dao getCatalogDao() {
        return catalogDao;
    }

    public SubCatalog_Table_Dao getSubCatalogDao() {
        return subCatalogDao;
    }

    public Catalog_Details_Table_Dao getCatalogDetailsDao() {
        return catalogDetailsDao;
    }

    public Catalog_Images_Table_Dao getCatalogImagesDao() {
        return catalogImagesDao;
    }

    public Catalog_Product_Table_Dao getCatalogProductDao() {
        return catalogProductDao;
    }

    public Catalog_Product_Read_Table_Dao getCatalogProductReadDao() {
        return catalogProductReadDao;
    }

    public Articles_Table_Dao getArticlesDao() {
        return articlesDao;
    }

    public Article_Details_Table_Dao getArticleDetailsDao() {
        return articleDetailsDao;
    }

    public User_Detail_Table_Dao getUserDetailDao() {
        return userDetailDao;
    }

    public Article_Read_Table_Dao getArticleReadDao() {
        return articleReadDao;
    }

    public Article_Images_Table_Dao getArticleImagesDao() {
        return articleImagesDao;
    }

    public Notification_Table_Dao getNotificationDao() {
        return notificationDao;
    }

    public Advertisement_Images_Table_Dao getAdvertisementImagesDao() {
        return advertisementImagesDao;
    }

    public Comment_Table_Dao getCommentDao() {
        return commentDao;
    }

    /**
     * This DAO keys its rows by group id, not by the _id column.
     */
    public Group_Table_Dao getGroupDao() {
        return groupDao;
    }

    public Member_Info_Table_Dao getMemberInfoDao() {
        return memberInfoDao;
    }
}
