/*
 * Loads pages of article list items for the main list in four ways: all articles with a fixed Tag
 * pointer and istop 0, articles with that Tag and type 1, the current user's CollectRelation rows,
 * and the current user's own CircleArticle rows. Each fetch method builds its query, takes count
 * rows starting at count*page, sorts by reply or creation time according to Order, and runs the
 * query in the background. Its callback maps every returned article into a MainListItemEntity
 * using the same field mapping. The batch goes to setAllItemList for page 0 and to
 * setMoreAllItemList for any other page, but only while isViewAttached() is true. A failed query
 * calls onError on the view instead, again only while it is attached.
 */
package com.dratara.pracg.mvp.p;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.dratara.pracg.Entity.MainListItemEntity;
import com.dratara.pracg.mvp.v.MainView;
import com.dratara.pracg.utils.HtmlUtils;
import com.dratara.pracg.utils.T;
import com.dratara.pracg.utils.TimeFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MainPresenter extends BasePresenter<MainView> {

    /**
     * Chooses the sort key used by every fetch method. REPLY_TIME sorts newest-first on lastreply
     * (article_id.lastreply for collected rows). Any other value, including null, falls through to
     * createdAt.
     */
    public enum Order {
        CREATE_TIME,
        REPLY_TIME
    }


    /**
     * 获取全部帖子数据
     *
     * @param count  加载的数量，用于分页
     * @param page   加载的页数，第一页为0
     * @param order  排序规则
     */
    public void fetchAllItemList(int count, int page, Order order) {
        // The first condition matches rows whose tag points to one fixed Tag object.
        // createWithoutData builds that pointer from the id alone, with no fetch.
        AVQuery<AVObject> q1 = new AVQuery<>("TRCircleArticle");
        q1.whereEqualTo("tag", AVObject.createWithoutData("Tag", "58620c4461ff4b0068abe460"));
        AVQuery<AVObject> q2 = new AVQuery<>("TRCircleArticle");
        q2.whereEqualTo("istop", 0);
        // AVQuery.and keeps only rows that match both q1 and q2.
        AVQuery<AVObject> listViewData = AVQuery.and(Arrays.asList(q1, q2));
        listViewData.limit(count);
        // Pagination is zero-based: with count 20 and page 2, 40 rows are skipped and rows 41 to
        // 60 come back.
        listViewData.skip(count*page);
        // Including target and target.author makes the referenced article and its author come back
        // with their fields filled in the same response, which the callback reads through
        // getAVObject.
        listViewData.include("target");
        listViewData.include("target.author");
        if (order == Order.REPLY_TIME) {
            listViewData.orderByDescending("lastreply");
        } else {
            listViewData.orderByDescending("createdAt");
        }
        // findInBackground returns at once, so this method never returns data. Results reach the
        // view only through the callback below.
        listViewData.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                // On failure, T.s is called and the view's onError is invoked if a view is
                // attached. No partial list is delivered.
                if (e != null) {
                    T.s("获取数据失败");
                    if (isViewAttached()) {
                        getView().onError();
                    }
                } else {
                    List<MainListItemEntity> entities = new ArrayList<>();
                    for (AVObject object : list) {
                        // Each result row is only a holder: the entity is built from the article
                        // it points to through target, not from the row itself.
                        AVObject simpleArticle = object.getAVObject("target");
                        MainListItemEntity listItemEntity = new MainListItemEntity();
                        // The elite flag is set only when type is exactly the string 精华. Otherwise
                        // it keeps the entity's default value.
                        if (simpleArticle.getString("type").equals("精华")) {
                            listItemEntity.setElite(true);
                        }
                        String htmlContent = simpleArticle.getString("content");
                        // Any "&nbsp;" still present after htmlRemoveTag is turned into a plain
                        // space before the text is stored.
                        String content = HtmlUtils.htmlRemoveTag(htmlContent).replaceAll("&nbsp;", " ");
                        listItemEntity.setId(simpleArticle.getObjectId());
                        listItemEntity.setComment_count(simpleArticle.getInt("reply"));
                        listItemEntity.setAdmire_count(simpleArticle.getInt("admire"));
                        listItemEntity.setCollect_count(simpleArticle.getInt("collect"));
                        // icon, authorId and authorName all come from the author object loaded by
                        // the target.author include.
                        listItemEntity.setIcon(simpleArticle.getAVObject("author").getString("icon"));
                        listItemEntity.setAuthorId(simpleArticle.getAVObject("author").getObjectId());
                        listItemEntity.setAuthorName(simpleArticle.getAVObject("author").getString("username"));
                        Date creatDate = simpleArticle.getCreatedAt();
                        // TimeFormat.format turns the article's creation Date into the display
                        // string stored on the entity.
                        String time = TimeFormat.format(creatDate);
                        listItemEntity.setTime(time);
                        listItemEntity.setContent(content);
                        listItemEntity.setTitle(simpleArticle.getString("title"));
                        // Only the first entry of the image array is kept. If the array has no
                        // element 0, org.json throws JSONException, which is printed, and image
                        // stays null.
                        JSONArray imageArray = simpleArticle.getJSONArray("image");
                        String image = null;
                        try {
                            image = imageArray.getString(0);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        listItemEntity.setImage(image);
                        entities.add(listItemEntity);
                    }
                    // An empty result still reaches the view as an empty list. The page number
                    // alone picks which view method receives the batch.
                    if (isViewAttached()) {
                        if (page == 0) {
                            getView().setAllItemList(entities);
                        } else {
                            getView().setMoreAllItemList(entities);
                        }
                    }
                }
            }
        });
    }

    /**
     * 获取精华帖子
     *
     * @param count          加载的数量，用于分页
     * @param page           加载的页数，第一页为0
     * @param order          排序规则
     */
    public void fetchFeatured(int count, int page, Order order) {
        // Same flow as fetchAllItemList except for the second condition below.
        AVQuery<AVObject> q1 = new AVQuery<>("TRCircleArticle");
        q1.whereEqualTo("tag", AVObject.createWithoutData("Tag", "58620c4461ff4b0068abe460"));
        AVQuery<AVObject> q2 = new AVQuery<>("TRCircleArticle");
        // The second condition requires type equal to the number 1, replacing the istop check used
        // by fetchAllItemList.
        q2.whereEqualTo("type", 1);
        AVQuery<AVObject> listViewData = AVQuery.and(Arrays.asList(q1, q2));
        listViewData.limit(count);
        listViewData.skip(count*page);
        listViewData.include("target");
        listViewData.include("target.author");
        if (order == Order.REPLY_TIME) {
            listViewData.orderByDescending("lastreply");
        } else {
            listViewData.orderByDescending("createdAt");
        }
        // The callback's mapping and view delivery match fetchAllItemList field for field.
        listViewData.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e != null) {
                    T.s("获取数据失败");
                    if (isViewAttached()) {
                        getView().onError();
                    }
                } else {
                    List<MainListItemEntity> entities = new ArrayList<>();
                    for (AVObject object : list) {
                        AVObject simpleArticle = object.getAVObject("target");
                        MainListItemEntity listItemEntity = new MainListItemEntity();
                        if (simpleArticle.getString("type").equals("精华")) {
                            listItemEntity.setElite(true);
                        }
                        String htmlContent = simpleArticle.getString("content");
                        String content = HtmlUtils.htmlRemoveTag(htmlContent).replaceAll("&nbsp;", " ");
                        listItemEntity.setId(simpleArticle.getObjectId());
                        listItemEntity.setComment_count(simpleArticle.getInt("reply"));
                        listItemEntity.setAdmire_count(simpleArticle.getInt("admire"));
                        listItemEntity.setCollect_count(simpleArticle.getInt("collect"));
                        listItemEntity.setIcon(simpleArticle.getAVObject("author").getString("icon"));
                        listItemEntity.setAuthorId(simpleArticle.getAVObject("author").getObjectId());
                        listItemEntity.setAuthorName(simpleArticle.getAVObject("author").getString("username"));
                        Date creatDate = simpleArticle.getCreatedAt();
                        String time = TimeFormat.format(creatDate);
                        listItemEntity.setTime(time);
                        listItemEntity.setContent(content);
                        listItemEntity.setTitle(simpleArticle.getString("title"));
                        JSONArray imageArray = simpleArticle.getJSONArray("image");
                        String image = null;
                        try {
                            image = imageArray.getString(0);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        listItemEntity.setImage(image);
                        entities.add(listItemEntity);
                    }
                    if (isViewAttached()) {
                        if (page == 0) {
                            getView().setAllItemList(entities);
                        } else {
                            getView().setMoreAllItemList(entities);
                        }
                    }
                }
            }
        });
    }

    /**
     * 获取收藏帖子
     *
     * @param count          加载的数量，用于分页
     * @param page           加载的页数，第一页为0
     * @param order          排序规则
     */
    public void fetchCollected(int count, int page, Order order) {
        // Queries CollectRelation rows owned by the current user. Each row points through
        // article_id to an article, and the include calls below load that article and its author.
        AVQuery<AVObject> query = new AVQuery<>("CollectRelation");
        query.whereEqualTo("user", AVUser.getCurrentUser());
        query.include("article_id");
        query.include("article_id.author");
        query.limit(count);
        query.skip(count * page);
        // The reply-time sort uses a dotted key into the included article. The default sort uses
        // the relation row's own createdAt, not the article's creation time.
        if (order == Order.REPLY_TIME) {
            query.orderByDescending("article_id.lastreply");
        } else {
            query.orderByDescending("createdAt");
        }
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e != null) {
                    // The error text differs from the two tag-based fetches, but the view is still
                    // told through onError.
                    T.s("网络错误");
                    if (isViewAttached()) {
                        getView().onError();
                    }
                } else {
                    List<MainListItemEntity> entities = new ArrayList<>();
                    for (AVObject object : list) {
                        // The article is read through article_id here, instead of through target.
                        AVObject simpleArticle = object.getAVObject("article_id");
                        MainListItemEntity listItemEntity = new MainListItemEntity();
                        if (simpleArticle.getString("type").equals("精华")) {
                            listItemEntity.setElite(true);
                        }
                        String htmlContent = simpleArticle.getString("content");
                        String content = HtmlUtils.htmlRemoveTag(htmlContent).replaceAll("&nbsp;", " ");
                        listItemEntity.setId(simpleArticle.getObjectId());
                        listItemEntity.setComment_count(simpleArticle.getInt("reply"));
                        listItemEntity.setAdmire_count(simpleArticle.getInt("admire"));
                        listItemEntity.setCollect_count(simpleArticle.getInt("collect"));
                        listItemEntity.setIcon(simpleArticle.getAVObject("author").getString("icon"));
                        listItemEntity.setAuthorId(simpleArticle.getAVObject("author").getObjectId());
                        listItemEntity.setAuthorName(simpleArticle.getAVObject("author").getString("username"));
                        Date creatDate = simpleArticle.getCreatedAt();
                        String time = TimeFormat.format(creatDate);
                        listItemEntity.setTime(time);
                        listItemEntity.setContent(content);
                        listItemEntity.setTitle(simpleArticle.getString("title"));
                        JSONArray imageArray = simpleArticle.getJSONArray("image");
                        String image = null;
                        try {
                            image = imageArray.getString(0);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        listItemEntity.setImage(image);
                        entities.add(listItemEntity);
                    }
                    if (isViewAttached()) {
                        if (page == 0) {
                            getView().setAllItemList(entities);
                        } else {
                            getView().setMoreAllItemList(entities);
                        }
                    }
                }
            }
        });
    }

    /**
     * 获取我的帖子
     *
     * @param count          加载的数量，用于分页
     * @param page           加载的页数，第一页为0
     * @param order          排序规则
     */
    public void fetchMine(int count, int page, Order order) {
        // Queries CircleArticle directly for rows whose author is the current user. Each returned
        // row is itself the article, so only author needs to be included.
        AVQuery<AVObject> query = new AVQuery<>("CircleArticle");
        query.whereEqualTo("author", AVUser.getCurrentUser());
        query.limit(count);
        // Uses the same zero-based offset as the other fetches, written as page * count.
        query.skip(page * count);
        query.include("author");
        if (order == Order.REPLY_TIME) {
            query.orderByDescending("lastreply");
        } else {
            query.orderByDescending("createdAt");
        }
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e != null) {
                    T.s("网络错误");
                    if (isViewAttached()) {
                        getView().onError();
                    }
                } else {
                    List<MainListItemEntity> entities = new ArrayList<>();
                    // There is no target indirection here: the loop variable is the article that
                    // the shared mapping reads.
                    for (AVObject simpleArticle : list) {
                        MainListItemEntity listItemEntity = new MainListItemEntity();
                        if (simpleArticle.getString("type").equals("精华")) {
                            listItemEntity.setElite(true);
                        }
                        String htmlContent = simpleArticle.getString("content");
                        String content = HtmlUtils.htmlRemoveTag(htmlContent).replaceAll("&nbsp;", " ");
                        listItemEntity.setId(simpleArticle.getObjectId());
                        listItemEntity.setComment_count(simpleArticle.getInt("reply"));
                        listItemEntity.setAdmire_count(simpleArticle.getInt("admire"));
                        listItemEntity.setCollect_count(simpleArticle.getInt("collect"));
                        listItemEntity.setIcon(simpleArticle.getAVObject("author").getString("icon"));
                        listItemEntity.setAuthorId(simpleArticle.getAVObject("author").getObjectId());
                        listItemEntity.setAuthorName(simpleArticle.getAVObject("author").getString("username"));
                        Date creatDate = simpleArticle.getCreatedAt();
                        String time = TimeFormat.format(creatDate);
                        listItemEntity.setTime(time);
                        listItemEntity.setContent(content);
                        listItemEntity.setTitle(simpleArticle.getString("title"));
                        JSONArray imageArray = simpleArticle.getJSONArray("image");
                        String image = null;
                        try {
                            image = imageArray.getString(0);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        listItemEntity.setImage(image);

                        entities.add(listItemEntity);
                    }
                    // As in the other fetches, page 0 goes to setAllItemList and any later page to
                    // setMoreAllItemList.
                    if (isViewAttached()) {
                        if (page == 0) {
                            getView().setAllItemList(entities);
                        } else {
                            getView().setMoreAllItemList(entities);
                        }
                    }
                }
            }
        });
    }

}
