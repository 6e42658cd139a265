/*
 * Loads one WikiFigure record and its related data from the AVOS cloud backend and hands each
 * piece to the attached WikiVirtualFigureView. getHead starts a callback chain of header,
 * productions, albums and comments. Each stage starts the next only from its own callback and only
 * while the view is attached, and a missing header ends the chain. The production stage starts one
 * fetch per relation row, and those callbacks share the production list and requestCount to spot
 * the last arrival. setId must run first, since every stage queries by id. getTopic and
 * getGroupArticles form a separate chain keyed by a tag label.
 */
package com.dratara.pracg.mvp.p;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetCallback;
import com.google.gson.Gson;
import com.dratara.pracg.mvp.m.AnimAlbumEntity;
import com.dratara.pracg.mvp.m.AnimCommmentEntity;
import com.dratara.pracg.mvp.m.FigureHeadEntity;
import com.dratara.pracg.mvp.m.ProductionEntity;
import com.dratara.pracg.mvp.m.WikiPosition;
import com.dratara.pracg.mvp.m.WikiTopicEntity;
import com.dratara.pracg.mvp.v.WikiVirtualFigureView;
import com.dratara.pracg.utils.T;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

public class WikiFigurePresenter extends BasePresenter<WikiVirtualFigureView> {

    /**
     * Object id of the WikiFigure that every stage of the getHead chain queries; it stays null
     * until setId is called.
     */
    private String id;
    /**
     * Results of the fetches started by searchProdution. getproduction replaces it with a new list
     * on each run, and a null result is still added, so it counts toward requestCount.
     */
    private List<AVObject> production;
    /**
     * Number of relation rows the latest getproduction query returned, which is the number of
     * fetch callbacks the production stage waits for.
     */
    private int requestCount = 0;

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Fetches the figure by id, maps it to a FigureHeadEntity, sends it to the view and then
     * starts the production stage.
     */
    public void getHead() {

        // A reference holding only class name and id; fetchInBackground fills in its fields from
        // the server.
        AVObject object = AVObject.createWithoutData("WikiFigure", id);
        object.fetchInBackground(new GetCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                // With no object, for example after a failed fetch, nothing reaches the view and
                // productions, albums and comments are never requested.
                if (avObject != null) {

                    // Gson fills the header from the object's JSON string; the birthday is then
                    // set separately from the nested "body" object.
                    FigureHeadEntity figureHeadEntity = new Gson().fromJson(avObject.toString(), FigureHeadEntity.class);

                    try {
                        // The birthday is the first element of body.birthday, so ["a", "b"] gives
                        // "a", and no "body" gives "". A JSONException is only printed, and the
                        // header is still sent with whatever birthday Gson left.
                        if (avObject.get("body") != null && avObject.getJSONObject("body").getJSONArray("birthday") != null) {
                            figureHeadEntity.setBirthday(avObject.getJSONObject("body").getJSONArray("birthday").getString(0));
                        }else {
                            figureHeadEntity.setBirthday("");
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }


                    // The next stage starts only here, so a detached view also stops productions,
                    // albums and comments.
                    if (isViewAttached()) {
                        getView().setHead(figureHeadEntity);
                        getproduction();
                    }
                }
            }
        });
    }

    /**
     * Lists the relation rows linking this figure to productions and starts one fetch per row.
     * With no rows it sends an empty entity and goes straight on to the albums.
     */
    private void getproduction() {

        // A new list per run keeps the results of an earlier run from counting toward this run's
        // requestCount.
        production = new ArrayList<>();

        AVQuery<AVObject> q = new AVQuery<>("WikiFigureRelation");
        q.whereEqualTo("figure", AVObject.createWithoutData("WikiFigure", id));
        // At most ten relation rows are read, so there are at most ten production fetches and ten
        // entries.
        q.limit(10);
        q.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (list != null && list.size() > 0) {
                    // Set before any fetch starts, so every callback compares against the full
                    // count.
                    requestCount = list.size();
                    for (AVObject avObject : list) {
                        searchProdution(avObject);
                    }
                } else {
                    // Reached when there are no rows or the query failed and list is null; the
                    // empty marker lets the view show an empty production section.
                    ProductionEntity productionEntity = new ProductionEntity();
                    productionEntity.setEmpty(true);

                    if (isViewAttached()) {
                        getView().setProduction(productionEntity);
                        getAlbum();
                    }
                }
            }
        });

    }

    /**
     * Fetches the production that one relation row points to: "object" names its class and
     * "target" its id. The callback that brings the list size up to requestCount builds the
     * ProductionEntity, and only that callback moves the chain on to albums.
     */
    private void searchProdution(AVObject avObject) {
        AVObject pro = AVObject.createWithoutData(avObject.getString("object"), avObject.getString("target"));

        pro.fetchInBackground(new GetCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                // Added even when null, so every completed fetch counts toward the completion
                // check.
                production.add(avObject);

                // Build the list once every related production has been fetched
                if (production.size() == requestCount) {
                    ProductionEntity productionEntity = new ProductionEntity();
                    List<ProductionEntity.DataEntity> datas = new ArrayList<>();

                    // Entries keep the order in which the fetches completed, not the order of the
                    // relation rows; null results are skipped.
                    for (AVObject object : production) {
                        if (object != null) {
                            ProductionEntity.DataEntity data = new ProductionEntity.DataEntity();
                            String name = "";
                            // Only objects with a "names" map produce an entry; an object without
                            // that map is left out of the list even when it has a "name" field.
                            if (object.getMap("names")!= null) {
                                if (object.getMap("names").get("zh") != null) {
                                    name = object.getMap("names").get("zh").toString();
                                }
                                // The name is taken from "zh", then "jp", then the plain "name"
                                // field; each later source is read only when T.e holds for the
                                // name found so far.
                                if (T.e(name)){
                                    if (object.getMap("names").get("jp") != null) {
                                        name = object.getMap("names").get("jp").toString();
                                    }
                                }
                                if (T.e(name)) {
                                    name = object.getString("name");
                                }
                                data.setName(name);
                                data.setClassname(object.getClassName());
                                data.setId(object.getObjectId());
                                // The icon is the "large" entry of the "face" map. Without a face
                                // map or a "large" entry the icon stays unset.
                                if (object.getMap("face") != null && object.getMap("face").get("large") != null) {
                                    data.setIcon(object.getMap("face").get("large").toString());
                                }
                                datas.add(data);
                            }
                        }
                    }

                    // When every fetch returned null or lacked "names", datas is an empty list.
                    productionEntity.setDatas(datas);

                    // Albums start only from the completing callback, so they are requested once
                    // per production stage.
                    if (isViewAttached()) {
                        getView().setProduction(productionEntity);
                        getAlbum();
                    }
                }
            }
        });
    }

    /**
     * Loads the album classes bound to this figure into one AnimAlbumEntity, sends it and then
     * starts the comment stage.
     */
    private void getAlbum() {
        final AnimAlbumEntity mAlbumEntity = new AnimAlbumEntity();

        AVQuery<AVObject> q1 = new AVQuery<>("AlbumClass");
        q1.whereEqualTo("object", "WikiFigure");

        AVQuery<AVObject> q2 = new AVQuery<>("AlbumClass");
        q2.whereEqualTo("target", id);

        List<AVQuery<AVObject>> queries = Arrays.asList(q1, q2);
        // AND of the two queries: AlbumClass rows whose "object" is "WikiFigure" and whose
        // "target" is this figure's id.
        AVQuery<AVObject> query = AVQuery.and(queries);

        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (list != null && list.size() > 0) {// 统一为一页不分页
                    List<AnimAlbumEntity.AlbumPic> albumPics = new ArrayList<>();

                    // Each row becomes an AlbumPic that carries the row's object id and its
                    // "name".
                    for (AVObject avObject : list) {
                        AnimAlbumEntity.AlbumPic albumPic = new AnimAlbumEntity.AlbumPic();
                        albumPic.setAlbumClassId(avObject.getObjectId());
                        albumPic.setName(avObject.getString("name"));

                        albumPics.add(albumPic);
                    }

                    mAlbumEntity.setAlbumPics(albumPics);
                    mAlbumEntity.setEmpty(false);
                } else {
                    // No rows, or a failed query, marks the album entity empty and leaves its
                    // picture list unset.
                    mAlbumEntity.setEmpty(true);
                }

                if (isViewAttached()) {
                    getView().setAlbum(mAlbumEntity);
                    // Comments follow albums, and the comment stage ends the chain.
                    getComment();
                }
            }
        });
    }

    /**
     * Loads up to three comments on this figure together with their authors and sends them, giving
     * each one a list position.
     */
    private void getComment() {
        AVQuery<AVObject> query = new AVQuery<>("WikiFigureComment");
        query.whereEqualTo("wikifigure", AVObject.createWithoutData("WikiFigure", id));
        // Including "author" returns the author objects with their fields, so icon and username
        // can be read without another fetch.
        query.include("author");
        query.limit(3);

        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                List<AnimCommmentEntity> commmentEntities = new ArrayList<>();
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        AnimCommmentEntity animCommmentEntity = new AnimCommmentEntity();

                        // Positions follow the count: three rows give Head, Normal, Foot; two give
                        // Head, Foot; one gives Head.
                        if (list.size() == 3) {
                            if (i == 0) {
                                animCommmentEntity.setWikiPosition(WikiPosition.Head);
                            } else if (i == 1) {
                                animCommmentEntity.setWikiPosition(WikiPosition.Normal);
                            } else {
                                animCommmentEntity.setWikiPosition(WikiPosition.Foot);
                            }
                        } else if (list.size() == 2) {
                            if (i == 0) {
                                animCommmentEntity.setWikiPosition(WikiPosition.Head);
                            } else if (i == 1){
                                animCommmentEntity.setWikiPosition(WikiPosition.Foot);
                            }
                        } else {
                            animCommmentEntity.setWikiPosition(WikiPosition.Head);
                        }

                        // A comment without an author keeps icon and username unset.
                        if (list.get(i).getAVObject("author") != null) {
                            animCommmentEntity.setIcon(list.get(i).getAVObject("author").getString("icon"));
                            animCommmentEntity.setUsername(list.get(i).getAVObject("author").getString("username"));
                        }
                        animCommmentEntity.setContent(list.get(i).getString("content"));
                        animCommmentEntity.setUpdatedAt(list.get(i).getUpdatedAt());

                        commmentEntities.add(animCommmentEntity);
                    }
                } else {
                    // With no comments the view receives one placeholder marked empty, so the list
                    // it gets is never empty.
                    AnimCommmentEntity animCommmentEntity = new AnimCommmentEntity();
                    animCommmentEntity.setEmpty(true);
                    commmentEntities.add(animCommmentEntity);
                }

                if (isViewAttached()) {
                    getView().setCommnet(commmentEntities);
                }
            }
        });
    }

    /**
     * Finds the first TagRelation that links a Tag with this label to a CircleGroup and loads that
     * group's articles. Without a match it sends one empty placeholder at the Head position. The
     * field id plays no part here.
     */
    public void getTopic(String label) {
        AVQuery<AVObject> inner = new AVQuery<>("Tag");
        inner.whereEqualTo("label", label);

        AVQuery<AVObject> query1 = new AVQuery<>("TagRelation");
        // The "tag" pointer must point to a Tag row whose "label" equals label.
        query1.whereMatchesQuery("tag", inner);

        AVQuery<AVObject> query11 = new AVQuery<>("TagRelation");
        query11.whereEqualTo("object", "CircleGroup");

        List<AVQuery<AVObject>> queries = Arrays.asList(query1, query11);
        AVQuery<AVObject> q = AVQuery.and(queries);

        q.getFirstInBackground(new GetCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                if (avObject != null) {
                    // The relation's "target" is the group's id, which is passed on to
                    // getGroupArticles.
                    getGroupArticles(avObject.getString("target"));
                } else {
                    List<WikiTopicEntity> wikiTopicEntities = new ArrayList<>();
                    WikiTopicEntity wikiTopicEntity = new WikiTopicEntity();
                    wikiTopicEntity.setEmpty(true);
                    wikiTopicEntity.setWikiPosition(WikiPosition.Head);
                    wikiTopicEntities.add(wikiTopicEntity);

                    if (isViewAttached()) {
                        getView().setTopic(wikiTopicEntities);
                    }
                }
            }
        });
    }

    /**
     * Loads up to two articles of the CircleGroup with the given id, which shadows the field, and
     * sends them as topic entries. No articles gives one empty Head placeholder.
     */
    public void getGroupArticles(String id) {
        AVQuery<AVObject> query = new AVQuery<>("CircleArticle");
        query.whereEqualTo("group", AVObject.createWithoutData("CircleGroup", id));
        query.limit(2);
        query.include("author");
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                List<WikiTopicEntity> wikiTopicEntities = new ArrayList<>();

                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        WikiTopicEntity wikiTopicEntity = new WikiTopicEntity();
                        if (list.get(i).getAVObject("author") != null) {
                            wikiTopicEntity.setUsername(list.get(i).getAVObject("author").getString("username"));
                            wikiTopicEntity.setIcon(list.get(i).getAVObject("author").getString("icon"));
                        }
                        wikiTopicEntity.setContent(list.get(i).getString("content"));
                        wikiTopicEntity.setTitle(list.get(i).getString("title"));
                        wikiTopicEntity.setUpdatedAt(list.get(i).getUpdatedAt());
                        // Only the first entry of the "image" list is used; with no images the
                        // image stays unset.
                        if (list.get(i).getList("image") != null && !list.get(i).getList("image").isEmpty()) {
                            wikiTopicEntity.setImage(list.get(i).getList("image").get(0).toString());
                        }

                        // With two articles the first is Head and the second Foot; a single
                        // article is Head.
                        if (i == 0) {
                            wikiTopicEntity.setWikiPosition(WikiPosition.Head);
                        } else {
                            wikiTopicEntity.setWikiPosition(WikiPosition.Foot);
                        }

                        wikiTopicEntities.add(wikiTopicEntity);
                    }
                } else {
                    WikiTopicEntity wikiTopicEntity = new WikiTopicEntity();
                    wikiTopicEntity.setEmpty(true);
                    wikiTopicEntity.setWikiPosition(WikiPosition.Head);
                    wikiTopicEntities.add(wikiTopicEntity);
                }

                if (isViewAttached()) {
                    getView().setTopic(wikiTopicEntities);
                }
            }
        });
    }
}
