/*
 * Loads one anime wiki page from the cloud backend in two stages and hands the results to the
 * attached view. getHeaderData fetches the anime record, then checks the current user's comment,
 * then the user's follow relation, and passes the finished header to the view. After that it
 * starts six independent body queries: episodes, characters, staff, albums, comments and topic
 * articles. Each query fills one part of the shared mBodyEntity and bumps respoonseCount. The
 * handler shows the body once the count reaches six. Calls must start from getHeaderData, because
 * the body queries need mBodyEntity and label, which are set in the follow callback.
 */
package com.dratara.pracg.mvp.p;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetCallback;
import com.google.gson.Gson;
import com.dratara.pracg.mvp.m.AnimAlbumEntity;
import com.dratara.pracg.mvp.m.AnimCharacterEntity;
import com.dratara.pracg.mvp.m.AnimCommmentEntity;
import com.dratara.pracg.mvp.m.AnimEpisodeEntity;
import com.dratara.pracg.mvp.m.WikiAnimBodyEntity;
import com.dratara.pracg.mvp.m.WikiAnimEntity;
import com.dratara.pracg.mvp.m.WikiPosition;
import com.dratara.pracg.mvp.m.WikiTopicEntity;
import com.dratara.pracg.mvp.v.WikiAnimView;
import com.dratara.pracg.utils.T;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WikiAnimPresenter extends BasePresenter<WikiAnimView> {


    /**
     * Object id of the WikiAnime record. It must be set through setId before getHeaderData,
     * because every query below filters on it.
     */
    private String id;


    /**
     * Body under construction for the current load. It is replaced by a fresh instance in
     * getIsfollow, and each of the six body callbacks sets one of its parts.
     */
    private WikiAnimBodyEntity mBodyEntity;


    // 已返回的主体数据请求数，6 个请求全部返回后显示主体
    private int respoonseCount = 0;
    /**
     * Anime name taken from the header data. It is used as the tag label when looking up the
     * matching circle group in getTopic.
     */
    private String label;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the presenter, so
     * setBody runs on that thread. Each body callback sends an empty message after incrementing
     * the counter.
     */
    private Handler reponseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only the sixth response passes this check. With five parts done the count is 5 and
            // nothing happens; the sixth response makes it 6 and shows the body.
            if (respoonseCount == 6) {
                // Pushing the count to 7 makes later messages fail the check, so setBody is called
                // at most once per load. If the view was detached when a response arrived, that
                // response never advanced the counter, so setBody is not reached for that load.
                respoonseCount++;
                T.l("respoonseCount " + respoonseCount);
                if (isViewAttached())
                    getView().setBody(mBodyEntity);
            }
        }
    };

    public void setId(String id) {
        this.id = id;
    }


    /**
     * Starts the whole load chain. The counter reset must come first so that a repeated call can
     * reach six again.
     */
    public void getHeaderData() {

        //参数清零
        respoonseCount = 0;


        // Builds a reference holding only the object id; fetchInBackground then fills in the
        // stored fields.
        AVObject avObject = AVObject.createWithoutData("WikiAnime", id);
        avObject.fetchInBackground(new GetCallback<AVObject>() {
            @Override
            public void done(AVObject anim, AVException e) {
                if (anim != null) {
                    // The fetched object's string form is parsed as JSON into the header entity.
                    // The comment and follow checks then add user-specific flags to it before it
                    // reaches the view.
                    WikiAnimEntity mWikiAnimEntity = new Gson().fromJson(anim.toString(), WikiAnimEntity.class);
                    if (isViewAttached()) {
                        getIsComment(mWikiAnimEntity);
                    }
                } else {
                    // When nothing is fetched, the chain stops here. The header is not set and no
                    // body queries start.
                    T.s("未找到对应数据");
                    T.l("anim " + e.getMessage());
                    T.l(id);
                }
            }
        });
    }

    /**
     * Decides whether the current user may still comment. Both conditions are ANDed into one
     * query: the comment points to this anime and its author is the current user.
     */
    public void getIsComment(final WikiAnimEntity entity) {

        AVQuery<AVObject> cq1 = new AVQuery<>("WikiAnimeComment");
        cq1.whereEqualTo("wikianime", AVObject.createWithoutData("WikiAnime", id));
        AVQuery<AVObject> cq2 = new AVQuery<>("WikiAnimeComment");
        cq2.whereEqualTo("author", AVUser.getCurrentUser());
        AVQuery<AVObject> and = AVQuery.and(Arrays.asList(cq1, cq2));
        and.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                // The first matching comment with a non-empty viewpoint disables commenting and
                // copies that viewpoint and its content. If matches exist but none has a
                // viewpoint, enableComment is left unchanged.
                if (list != null && list.size() > 0) {
                    for (AVObject object : list) {
                        if (!TextUtils.isEmpty(object.getString("viewpoint"))) {
                            entity.setEnableComment(false);
                            entity.setViewpoint(object.getString("viewpoint"));
                            entity.setCommentcontent(object.getString("content"));
                            break;
                        }
                    }
                } else {
                    // No match, or a failed query that gives a null list, counts as "not yet
                    // commented".
                    entity.setEnableComment(true);
                }

                // The next step of the chain runs only while a view is attached; otherwise loading
                // stops here.
                if (isViewAttached()) {
                    getIsfollow(entity);
                }
            }
        });
    }

    /**
     * Marks the entity as followed when any relation row links this anime to the current user. An
     * error that gives a null list is treated as not followed.
     */
    private void getIsfollow(final WikiAnimEntity entity) {
        AVQuery<AVObject> query = new AVQuery<AVObject>("WikiAnime_UserRelation");
        query.whereEqualTo("anime", AVObject.createWithoutData("WikiAnime", id));
        AVQuery<AVObject> query2 = new AVQuery<AVObject>("WikiAnime_UserRelation");
        query2.whereEqualTo("user", AVUser.getCurrentUser());
        AVQuery<AVObject> and = AVQuery.and(Arrays.asList(query, query2));
        and.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (list != null && list.size() > 0) {
                    entity.setFollow(true);
                } else {
                    entity.setFollow(false);
                }
                if (isViewAttached()) {
                    getView().setHeadData(entity);
                    // A new body object is created per load, so parts from an earlier load are not
                    // kept.
                    mBodyEntity = new WikiAnimBodyEntity();
                    // Assumes getServerData is non-null on the parsed header entity.
                    label = entity.getServerData().getName();

                    // The six requests run concurrently and may finish in any order. The handler
                    // only counts completions, so their order does not matter.
                    getEpisode();
                    getCharacter();
                    getDiretcor();
                    getAlbum();
                    getComment();
                    getTopic(label);
                }
            }
        });
    }


    /**
     * Loads up to 20 episodes of this anime, sorted by episode number from lowest up.
     */
    public void getEpisode() {
        AVQuery<AVObject> avQuery = new AVQuery<>("WikiAnimeDrama");
        avQuery.orderByAscending("episode");
        avQuery.limit(20);
        avQuery.whereEqualTo("anime", AVObject.createWithoutData("WikiAnime", id));

        avQuery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {

                // Every result is parsed from its JSON string. An empty or failed result stores a
                // null episode part, but it still counts toward the six.
                if (list != null && list.size() > 0) {
                    AnimEpisodeEntity episodeEntity = new AnimEpisodeEntity();
                    List<AnimEpisodeEntity.Episode> episodes = new ArrayList<>();
                    for (AVObject object : list) {
                        AnimEpisodeEntity.Episode episode = new Gson().fromJson(object.toString(), AnimEpisodeEntity.Episode.class);
                        episodes.add(episode);
                    }
                    episodeEntity.setEpisodeList(episodes);

                    if (isViewAttached()) {
                        respoonseCount++;
                        mBodyEntity.setEpisode(episodeEntity);
                        reponseHandler.sendEmptyMessage(0);
                    }

                } else {
                    if (isViewAttached()) {
                        respoonseCount++;
                        mBodyEntity.setEpisode(null);
                        reponseHandler.sendEmptyMessage(0);
                    }
                }
            }
        });
    }


    /**
     * Relation rows store the anime id as a plain string in target, with object naming the class
     * "WikiAnime". include fetches the linked virtual figure in the same request, and at most 10
     * rows are read.
     */
    private void getCharacter() {
        AVQuery<AVObject> q1 = new AVQuery<>("WikiVirtualFigureRelation");
        q1.whereEqualTo("target", id);
        AVQuery<AVObject> q2 = new AVQuery<>("WikiVirtualFigureRelation");
        q2.whereEqualTo("object", "WikiAnime");
        AVQuery<AVObject> query2 = AVQuery.and(Arrays.asList(q1, q2));
        query2.include("virtual_figure");
        query2.limit(10);

        query2.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (list != null && list.size() > 0) {
                    AnimCharacterEntity characterEntity = new AnimCharacterEntity("主要角色", false);
                    List<AnimCharacterEntity.Charcter> charcters = new ArrayList<>();
                    for (AVObject virtual : list) {
                        // Rows whose linked figure is missing are skipped. A non-empty result can
                        // therefore still give an empty character list while the entity is built
                        // with false as its second argument.
                        if(virtual.getAVObject("virtual_figure")!=null){
                            AnimCharacterEntity.Charcter charcter = new Gson().fromJson(virtual.getAVObject("virtual_figure").toString(), AnimCharacterEntity.Charcter.class);
                            if(!T.e(virtual.getString("description")))
                                charcter.setDescription(virtual.getString("description"));
                            charcter.setVirtual(true);
                            charcters.add(charcter);
                        }
                    }

                    characterEntity.setCharcters(charcters);
                    if (isViewAttached()) {
                        respoonseCount++;
                        mBodyEntity.setCharacterEntity(characterEntity);
                        reponseHandler.sendEmptyMessage(0);
                    }

                } else {
                    // No rows produces the "主要角色" (main characters) entity built with true as its
                    // second argument and no character list.
                    AnimCharacterEntity characterEntity = new AnimCharacterEntity("主要角色", true);
                    if (isViewAttached()) {
                        respoonseCount++;
                        mBodyEntity.setCharacterEntity(characterEntity);
                        reponseHandler.sendEmptyMessage(0);
                    }
                }
            }
        });
    }

    /**
     * Same lookup as getCharacter, but against real people through the figure pointer, stored as
     * the staff part and marked non-virtual.
     */
    private void getDiretcor() {
        AVQuery<AVObject> q1 = new AVQuery<>("WikiFigureRelation");
        q1.whereEqualTo("target", id);
        AVQuery<AVObject> q2 = new AVQuery<>("WikiFigureRelation");
        q2.whereEqualTo("object", "WikiAnime");
        AVQuery<AVObject> query2 = AVQuery.and(Arrays.asList(q1, q2));
        query2.limit(10);
        query2.include("figure");

        query2.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (list != null && list.size() > 0) {
                    AnimCharacterEntity characterEntity = new AnimCharacterEntity("演职员", false);
                    List<AnimCharacterEntity.Charcter> charcters = new ArrayList<>();
                    for (AVObject figure : list) {
                        if(figure.getAVObject("figure")!=null){
                            AnimCharacterEntity.Charcter charcter = new Gson().fromJson(figure.getAVObject("figure").toString(), AnimCharacterEntity.Charcter.class);
                            if(!T.e(figure.getString("description")))
                                charcter.setDescription(figure.getString("description"));
                            charcter.setVirtual(false);
                            charcters.add(charcter);
                        }
                    }

                    characterEntity.setCharcters(charcters);
                    if (isViewAttached()) {
                        respoonseCount++;
                        mBodyEntity.setDirectorEntity(characterEntity);
                        reponseHandler.sendEmptyMessage(0);
                    }

                } else {
                    AnimCharacterEntity characterEntity = new AnimCharacterEntity("演职员", true);
                    if (isViewAttached()) {
                        respoonseCount++;
                        mBodyEntity.setDirectorEntity(characterEntity);
                        reponseHandler.sendEmptyMessage(0);
                    }
                }
            }
        });
    }

    /**
     * Each matching AlbumClass row becomes an AlbumPic that keeps only its object id and name. No
     * limit is set, so the backend's default page size applies.
     */
    private void getAlbum() {
        final AnimAlbumEntity mAlbumEntity = new AnimAlbumEntity();

        AVQuery<AVObject> q1 = new AVQuery<>("AlbumClass");
        q1.whereEqualTo("object", "WikiAnime");
        AVQuery<AVObject> q2 = new AVQuery<>("AlbumClass");
        q2.whereEqualTo("target", id);
        AVQuery<AVObject> query2 = AVQuery.and(Arrays.asList(q1, q2));
        query2.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (list != null && list.size() > 0) {
                    List<AnimAlbumEntity.AlbumPic> albumPics = new ArrayList<>();
                    for (AVObject object : list) {
                        AnimAlbumEntity.AlbumPic albumPic = new AnimAlbumEntity.AlbumPic();
                        albumPic.setAlbumClassId(object.getObjectId());
                        albumPic.setName(object.getString("name"));
                        albumPics.add(albumPic);
                    }
                    mAlbumEntity.setAlbumPics(albumPics);
                    mAlbumEntity.setEmpty(false);
                } else {
                    mAlbumEntity.setEmpty(true);
                }
                // The album part counts toward the six whether it is empty or not.
                if (isViewAttached()) {

                    respoonseCount++;
                    mBodyEntity.setAlbumEntity(mAlbumEntity);
                    reponseHandler.sendEmptyMessage(0);
                }
            }
        });
    }


    /**
     * Reads at most three comments on this anime, with each author fetched inline for name, icon
     * and id.
     */
    private void getComment() {
        AVQuery<AVObject> avQuery = new AVQuery<>("WikiAnimeComment");
        avQuery.whereEqualTo("wikianime", AVObject.createWithoutData("WikiAnime", id));
        avQuery.include("author");
        avQuery.limit(3);
        avQuery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                List<AnimCommmentEntity> commmentEntities = new ArrayList<>();
                if (list != null && list.size() > 0) {

                    for (int i = 0; i < list.size(); i++) {
                        AnimCommmentEntity commmentEntity = new AnimCommmentEntity();

                        // Position depends on how many came back. Three comments give Head,
                        // Normal, Foot. Two give Head, Foot. A single comment gets Head.
                        if (list.size() == 3) {
                            if (i == 0) {
                                commmentEntity.setWikiPosition(WikiPosition.Head);
                            } else if (i == 1) {
                                commmentEntity.setWikiPosition(WikiPosition.Normal);
                            } else {
                                commmentEntity.setWikiPosition(WikiPosition.Foot);
                            }

                        } else if (list.size() == 2) {
                            if (i == 0) {
                                commmentEntity.setWikiPosition(WikiPosition.Head);
                            } else if (i == 1) {
                                commmentEntity.setWikiPosition(WikiPosition.Foot);
                            }
                        } else {
                            commmentEntity.setWikiPosition(WikiPosition.Head);
                        }
                        // A comment without a fetched author keeps no user fields, but its content
                        // and update time are still set.
                        AVObject author = list.get(i).getAVObject("author");
                        if (author != null) {
                            commmentEntity.setIcon(author.getString("icon"));
                            commmentEntity.setUsername(author.getString("username"));
                            commmentEntity.setUserid(author.getObjectId());
                        }
                        commmentEntity.setContent(list.get(i).getString("content"));
                        commmentEntity.setUpdatedAt(list.get(i).getUpdatedAt());

                        commmentEntities.add(commmentEntity);
                    }
                } else {
                    // An empty or failed result still gives a one-item list holding an empty
                    // placeholder, so the view always has a row to draw.
                    AnimCommmentEntity commmentEntity = new AnimCommmentEntity();
                    commmentEntity.setEmpty(true);
                    commmentEntities.add(commmentEntity);
                }

                if (isViewAttached()) {
                    respoonseCount++;
                    mBodyEntity.setCommmentEntities(commmentEntities);
                    reponseHandler.sendEmptyMessage(0);
                }

            }
        });
    }

    /**
     * Finds the circle group tagged with the anime name. The inner query selects Tag rows whose
     * label matches. The outer query keeps TagRelation rows pointing at such a tag whose object is
     * "CircleGroup", and only the first is used.
     */
    public void getTopic(String label) {

        AVQuery<AVObject> inner = new AVQuery<>("Tag");
        inner.whereEqualTo("label", label);
        AVQuery<AVObject> query1 = new AVQuery<>("TagRelation");
        query1.whereMatchesQuery("tag", inner);
        AVQuery<AVObject> query11 = new AVQuery<>("TagRelation");
        query11.whereEqualTo("object", "CircleGroup");
        AVQuery<AVObject> q = AVQuery.and(Arrays.asList(query1, query11));
        q.getFirstInBackground(new GetCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                if (avObject != null) {
                    // The topic part is counted later, in getGroupArticles, so this path still
                    // adds exactly one to the six.
                    getGroupArticles(avObject.getString("target"));
                } else {
                    // With no tagged group, an empty Head placeholder is stored as the topic part,
                    // and the count is bumped here.
                    List<WikiTopicEntity> entities = new ArrayList<>();
                    WikiTopicEntity entity = new WikiTopicEntity();
                    entity.setEmpty(true);
                    entity.setWikiPosition(WikiPosition.Head);
                    entities.add(entity);
                    if (isViewAttached()) {
                        respoonseCount++;
                        mBodyEntity.setTopicEntities(entities);
                        reponseHandler.sendEmptyMessage(0);
                    }

                }
            }
        });


    }

    /**
     * The parameter id is the circle group id found by getTopic and hides the anime id field. At
     * most two articles are read, each with its author fetched inline.
     */
    private void getGroupArticles(String id) {
        AVQuery<AVObject> query = new AVQuery<>("CircleArticle");
        query.whereEqualTo("group", AVObject.createWithoutData("CircleGroup", id));
        query.limit(2);
        query.include("author");
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                List<WikiTopicEntity> entities = new ArrayList<>();
                if (list != null && list.size() > 0) {

                    for (int i = 0; i < list.size(); i++) {
                        WikiTopicEntity entity = new WikiTopicEntity();
                        AVObject author = list.get(i).getAVObject("author");
                        if (author != null) {
                            entity.setUsername(author.getString("username"));
                            entity.setIcon(author.getString("icon"));
                        }
                        entity.setContent(list.get(i).getString("content"));
                        entity.setTitle(list.get(i).getString("title"));
                        entity.setUpdatedAt(list.get(i).getUpdatedAt());
                        // Each article shows the first entry of its image list as its picture, when it has one.
                        List<?> images = list.get(i).getList("image");
                        if (images != null && !images.isEmpty() && images.get(0) != null)
                            entity.setImage(images.get(0).toString());
                        // With the limit of two, the first article is Head and the second Foot. A
                        // single article only gets Head.
                        if (i == 0) {
                            entity.setWikiPosition(WikiPosition.Head);
                        } else {
                            entity.setWikiPosition(WikiPosition.Foot);
                        }
                        entities.add(entity);
                    }
                } else {
                    // No articles, or a failed query, gives one empty Head placeholder, matching
                    // the one in getTopic.
                    WikiTopicEntity entity = new WikiTopicEntity();
                    entity.setEmpty(true);
                    entity.setWikiPosition(WikiPosition.Head);
                    entities.add(entity);
                }

                // This is the topic part's single count when a group was found.
                if (isViewAttached()) {
                    respoonseCount++;
                    mBodyEntity.setTopicEntities(entities);
                    reponseHandler.sendEmptyMessage(0);
                }
            }
        });


    }


}
