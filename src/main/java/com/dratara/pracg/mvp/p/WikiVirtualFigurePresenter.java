/*
 * Loads one WikiVirtualFigure record and its related data from the AVOS cloud backend and hands
 * each piece to the attached WikiVirtualFigureView. getHead starts a callback chain of header,
 * productions, albums and comments. Each stage starts the next only from its own callback and only
 * while the view is attached, so a missing header or a detached view ends the chain. The
 * production stage starts one fetch per relation row, and those callbacks share the production
 * list and requestCount to find the last arrival. setId must run before getHead, since every stage
 * queries by id. getTopic and getGroupArticles run a separate chain keyed by a tag label.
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

public class WikiVirtualFigurePresenter extends BasePresenter<WikiVirtualFigureView> {

    /**
     * Object id of the WikiVirtualFigure that every stage of the getHead chain queries; it is null
     * until setId is called.
     */
    private String id;
    /**
     * Collects the result of each fetch from searchProdution, null results included; getproduction
     * starts a new list on each run.
     */
    private List<AVObject> production;
    /**
     * Row count of the latest relation query, which is how many fetch callbacks the production
     * stage waits for before it builds its entity.
     */
    private int requestCount = 0;

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Fetches the virtual figure, maps it to a FigureHeadEntity, sends it to the view and then
     * starts the production stage.
     */
    public void getHead() {

        // A reference with only class name and id; fetchInBackground loads its fields from the
        // server.
        AVObject object = AVObject.createWithoutData("WikiVirtualFigure", id);
        object.fetchInBackground(new GetCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {

                // No object, for example after a failed fetch, means no header and no later stage.
                if (avObject != null) {
                    // Gson fills the header from the object's JSON string; the birthday is then
                    // set again from "body".
                    FigureHeadEntity figureHeadEntity = new Gson().fromJson(avObject.toString(), FigureHeadEntity.class);

                    // optJSONArray returns null instead of throwing when "birthday" is absent or
                    // not an array, which lets a string value reach the second branch. A
                    // JSONException from the other reads is only printed, and the header is still
                    // sent.
                    try {
                        // A "birthday" array gives its first element, so ["a", "b"] gives "a".
                        // Otherwise the birthday is read as a plain string. No "body" gives "".
                        if (avObject.get("body") != null && avObject.getJSONObject("body").optJSONArray("birthday") != null) {
                            figureHeadEntity.setBirthday(avObject.getJSONObject("body").getJSONArray("birthday").getString(0));
                        } else if (avObject.get("body") != null && avObject.getJSONObject("body").optString("birthday", null) != null) {
                            figureHeadEntity.setBirthday(avObject.getJSONObject("body").getString("birthday"));
                        } else {
                            figureHeadEntity.setBirthday("");
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }


                    // The chain continues only here, so a detached view also stops productions,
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
     * Lists up to ten relation rows linking this virtual figure to productions and starts one
     * fetch per row. With no rows it sends an empty entity and moves on to albums.
     */
    private void getproduction() {

        // A fresh list per run keeps the results of an earlier run out of this run's count.
        production = new ArrayList<>();

        AVQuery<AVObject> q = new AVQuery<>("WikiVirtualFigureRelation");
        q.whereEqualTo("virtual_figure", AVObject.createWithoutData("WikiVirtualFigure", id));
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
                    // Reached when there are no rows or the query failed; the empty marker lets
                    // the view show an empty production section.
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
     * Fetches the production that a relation row points to, using "object" as the class name and
     * "target" as the id. The callback that raises the list size to requestCount builds the
     * ProductionEntity, and it is the only one that continues to albums.
     */
    private void searchProdution(AVObject avObject) {
        String cclass = avObject.getString("object");

        AVObject pro = AVObject.createWithoutData(avObject.getString("object"), avObject.getString("target"));

        pro.fetchInBackground(new GetCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                // Added even when null, so every completed fetch counts toward requestCount.
                production.add(avObject);

                // Build the list once every related production has been fetched
                if (production.size() == requestCount) {
                    ProductionEntity productionEntity = new ProductionEntity();
                    List<ProductionEntity.DataEntity> datas = new ArrayList<>();

                    // Entries follow the order in which the fetches completed, not the relation
                    // order; null results are skipped.
                    for (AVObject object : production) {
                        if (object != null) {
                            ProductionEntity.DataEntity data = new ProductionEntity.DataEntity();
                            String name = "";
                            // The name is taken from "zh" in "names", then "jp", then the plain
                            // "name" field; each later source is read only when T.e holds for the
                            // name so far. An object without a "names" map still produces an
                            // entry.
                            if (object.getMap("names") != null && object.getMap("names").get("zh") != null) {
                                name = object.getMap("names").get("zh").toString();
                            }
                            if (T.e(name) && object.getMap("names") != null && object.getMap("names").get("jp") != null) {
                                name = object.getMap("names").get("jp").toString();
                            }

                            if (T.e(name)) {
                                name = object.getString("name");
                            }
                            // Class name and object id come from the fetched object itself, so
                            // they match the relation's "object" and "target".
                            data.setName(name);
                            data.setClassname(object.getClassName());
                            data.setId(object.getObjectId());
                            // The icon is taken from "face" → "large" only when a face map with a
                            // "large" entry exists.
                            if (object.getMap("face") != null && object.getMap("face").get("large") != null) {
                                data.setIcon(object.getMap("face").get("large").toString());
                            }
                            datas.add(data);
                        }
                    }

                    // When every fetch returned null, datas is an empty list.
                    productionEntity.setDatas(datas);

                    // Albums start only from this completing callback, so they are requested once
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
     * Loads the album classes bound to this virtual figure into one AnimAlbumEntity, sends it and
     * then starts the comment stage.
     */
    private void getAlbum() {
        final AnimAlbumEntity mAlbumEntity = new AnimAlbumEntity();

        AVQuery<AVObject> q1 = new AVQuery<>("AlbumClass");
        q1.whereEqualTo("object", "WikiVirtualFigure");

        AVQuery<AVObject> q2 = new AVQuery<>("AlbumClass");
        q2.whereEqualTo("target", id);

        List<AVQuery<AVObject>> queries = Arrays.asList(q1, q2);
        // AND of both queries: AlbumClass rows whose "object" is "WikiVirtualFigure" and whose
        // "target" is this id.
        AVQuery<AVObject> query = AVQuery.and(queries);

        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (list != null && list.size() > 0) {// 统一为一页不分页
                    List<AnimAlbumEntity.AlbumPic> albumPics = new ArrayList<>();

                    // Each row becomes an AlbumPic that holds the row's object id and its "name".
                    for (AVObject avObject : list) {
                        AnimAlbumEntity.AlbumPic albumPic = new AnimAlbumEntity.AlbumPic();
                        albumPic.setAlbumClassId(avObject.getObjectId());
                        albumPic.setName(avObject.getString("name"));
                        albumPics.add(albumPic);
                    }

                    mAlbumEntity.setAlbumPics(albumPics);
                    mAlbumEntity.setEmpty(false);
                } else {
                    // No rows, or a failed query, marks the entity empty and leaves the picture
                    // list unset.
                    mAlbumEntity.setEmpty(true);
                }

                if (isViewAttached()) {
                    getView().setAlbum(mAlbumEntity);
                    // Comments follow albums and close the chain.
                    getComment();
                }
            }
        });
    }

    /**
     * Loads up to three comments on this virtual figure together with their authors and sends
     * them, giving each one a list position.
     */
    private void getComment() {
        AVQuery<AVObject> query = new AVQuery<>("WikiVirtualFigureComment");
        query.whereEqualTo("wikivirtualfigure", AVObject.createWithoutData("WikiVirtualFigure", id));
        // Including "author" returns the author objects with their fields, so icon and username
        // are read without another fetch.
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
                            } else if (i == 1) {
                                animCommmentEntity.setWikiPosition(WikiPosition.Foot);
                            }
                        } else {
                            animCommmentEntity.setWikiPosition(WikiPosition.Head);
                        }
                        AVObject author = list.get(i).getAVObject("author");
                        // A comment without an author keeps icon and username unset.
                        if (author != null) {
                            animCommmentEntity.setIcon(author.getString("icon"));
                            animCommmentEntity.setUsername(author.getString("username"));
                        }
                        animCommmentEntity.setContent(list.get(i).getString("content"));
                        animCommmentEntity.setUpdatedAt(list.get(i).getUpdatedAt());

                        commmentEntities.add(animCommmentEntity);
                    }
                } else {
                    // No comments gives a single empty placeholder, so the view never receives an
                    // empty list.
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
     * group's articles. Without a match it sends one empty Head placeholder. The field id plays no
     * part here.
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
                    // The relation's "target" is the group's id, which is handed to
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
                        AVObject author = list.get(i).getAVObject("author");
                        if (author != null) {
                            wikiTopicEntity.setUsername(author.getString("username"));
                            wikiTopicEntity.setIcon(author.getString("icon"));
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
