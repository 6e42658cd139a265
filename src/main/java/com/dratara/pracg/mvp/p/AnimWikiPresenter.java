/*
 * Loads one anime wiki page from LeanCloud in stages. The anime record comes first, then whether
 * the current user has commented on it, then whether they follow it. Then the header goes to the
 * view and six section queries run in parallel. Each section writes into the shared mBodyEntity,
 * bumps respoonseCount and posts to reponseHandler, which hands the body to the view once the
 * count reaches six. setId must be called before getHeaderData, because every query filters on id.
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
import com.dratara.pracg.mvp.v.AnimWikiView;
import com.dratara.pracg.utils.T;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class AnimWikiPresenter extends BasePresenter<AnimWikiView> {
    /**
     * Object id of the WikiAnime record; every section query filters on it, either as a pointer or
     * as a plain string.
     */
    private String id;
    /**
     * Holds the sections as they arrive and also marks the current load: each section captures it
     * when it starts and drops its answer if it has since been replaced.
     */
    private WikiAnimBodyEntity mBodyEntity;
    /**
     * Anime name, used as the tag label to find the matching circle group.
     */
    private String label;
    /**
     * Counts sections that have answered for the current load: 0 to 6, then 7 once the body has
     * been shown.
     */
    private int respoonseCount = 0;


    public void setId(String id) {
        this.id = id;
    }

    /**
     * Starts a full reload. Clearing the count and the body makes callbacks from any earlier load
     * find their captured body stale and return without counting.
     */
    public void getHeaderData() {
        respoonseCount = 0;
        mBodyEntity = null;
        // Builds a pointer that carries only the id; fetchInBackground fills in its fields.
        AVObject addGroupObject = AVObject.createWithoutData("WikiAnime", id);
        addGroupObject.fetchInBackground(new GetCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                if (avObject != null) {
                    Gson gson = new Gson();
                    // Gson reads the object's string form as JSON into the header entity.
                    final WikiAnimEntity entity = gson.fromJson(avObject.toString(), WikiAnimEntity.class);

                    // The chain only continues while a view is attached; otherwise no header or
                    // body is produced for this load.
                    if (isViewAttached()) {
                        getIsComment(entity);
                    }
                } else {
                    T.s("未找到对应数据");
                    T.l("anim " + e.getMessage());
                    T.l(id);
                }
            }
        });
    }
    /**
     * Looks for comments on this anime by the current user, combining both conditions with AND.
     * Its result decides whether the header offers commenting and which viewpoint and content it
     * shows.
     */
    public void getIsComment(final WikiAnimEntity entity) {
        AVQuery<AVObject> q1 = new AVQuery<>("WikiAnimeComment");
        q1.whereEqualTo("wikianime", AVObject.createWithoutData("WikiAnime", id));
        AVQuery<AVObject> q2 = new AVQuery<>("WikiAnimeComment");
        q2.whereEqualTo("author", AVUser.getCurrentUser());
        AVQuery<AVObject> q = AVQuery.and(Arrays.asList(q1, q2));
        q.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                // A failed query gives a null list and is treated the same as having no comments.
                if (list != null && list.size()  > 0) {
                    for(AVObject mAVObject:list){
                        // Only a comment with a non-empty viewpoint counts as the user's review;
                        // the first such one wins. If rows exist but none has a viewpoint,
                        // enableComment is not set here and keeps whatever was parsed.
                        if (!TextUtils.isEmpty(mAVObject.getString("viewpoint"))){
                            entity.setEnableComment(false);
                            entity.setViewpoint(mAVObject.getString("viewpoint"));
                            entity.setCommentcontent(mAVObject.getString("content"));

                            break;
                        }
                    }
                }else{
                    entity.setEnableComment(true);
                }
                if (isViewAttached()) {
                    getIsfollow(entity);
                }
            }
        });

    }
    /**
     * Marks the anime as followed when any relation row links it to the current user. An error
     * yields a null list and so counts as not followed.
     */
    private void getIsfollow(final WikiAnimEntity entity){
        AVQuery<AVObject> q1 = new AVQuery<>("WikiAnime_UserRelation");
        q1.whereEqualTo("anime", AVObject.createWithoutData("WikiAnime", id));
        AVQuery<AVObject> q2 = new AVQuery<>("WikiAnime_UserRelation");
        q2.whereEqualTo("user", AVUser.getCurrentUser());
        AVQuery<AVObject> q3 = AVQuery.and(Arrays.asList(q1, q2));
        q3.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (list != null && list.size() > 0) {
                    entity.setFollow(true);
                }else{
                    entity.setFollow(false);
                }
                // Once the header is shown, this opens a new load: a fresh body entity and six
                // section requests. That body must be assigned before the calls, because each
                // section captures mBodyEntity as its generation marker when it starts.
                if (isViewAttached()) {
                    getView().setHeadData(entity);
                    mBodyEntity = new WikiAnimBodyEntity();
                    // The anime's name becomes the tag label that getTopic uses to find its
                    // discussion group.
                    label = entity.getServerData().getName();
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
     * Episode section: up to 20 episodes of this anime in ascending episode order. Each row is
     * parsed with Gson, and a failed or empty result stores null so the section still counts.
     */
    public void getEpisode() {
        final WikiAnimBodyEntity body = mBodyEntity;
        AVQuery<AVObject> query = new AVQuery<>("WikiAnimeDrama");
        query.orderByAscending("episode");
        query.limit(20);
        query.whereEqualTo("anime", AVObject.createWithoutData("WikiAnime", id));
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                // A newer load has replaced the body, so this answer is dropped and not counted.
                if (body != mBodyEntity) return;
                if (list != null && list.size() > 0) {
                    AnimEpisodeEntity episodeEntity = new AnimEpisodeEntity();
                    List<AnimEpisodeEntity.Episode> episodeList = new ArrayList<>();
                    for (AVObject item : list) {
                        Gson gson = new Gson();
                        AnimEpisodeEntity.Episode episode = gson.fromJson(item.toString(), AnimEpisodeEntity.Episode.class);
                        episodeList.add(episode);
                    }
                    episodeEntity.setEpisodeList(episodeList);
                    if (isViewAttached()) {
                        // The increment, the store and the message all sit under the attach check.
                        // A detached view therefore leaves the count short of six and the body is
                        // never shown.
                        respoonseCount += 1;
                        mBodyEntity.setEpisode(episodeEntity);
                        reponseHandler.sendEmptyMessage(0);
                    }
                } else {

                    if (isViewAttached()) {
                        respoonseCount += 1;
                        mBodyEntity.setEpisode(null);
                        reponseHandler.sendEmptyMessage(0);
                    }
                }
            }
        });
    }

    /**
     * Main-character section: up to 10 relation rows whose string target is this anime id and
     * whose object type is WikiAnime. include embeds each virtual figure, so it can be parsed
     * without another request.
     */
    private void getCharacter() {
        final WikiAnimBodyEntity body = mBodyEntity;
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
                if (body != mBodyEntity) return;

                if (list != null && list.size() > 0) {
                    // A list is built even if every row lacks its embedded figure, so a found but
                    // unusable result still arrives as a non-empty-flagged section with zero
                    // characters.
                    AnimCharacterEntity characterEntity = new AnimCharacterEntity("主要角色", false);
                    List<AnimCharacterEntity.Charcter> charcterList = new ArrayList<>();
                    for (AVObject item : list) {
                        if (item.getAVObject("virtual_figure") != null) {
                            Gson gson = new Gson();
                            AnimCharacterEntity.Charcter charcter = gson.fromJson(item.getAVObject("virtual_figure").toString(), AnimCharacterEntity.Charcter.class);
                            // When the check passes, the relation row's own description replaces
                            // whatever description was parsed from the figure.
                            if (!T.e(item.getString("description"))) {
                                charcter.setDescription(item.getString("description"));
                            }
                            // Marks these as virtual figures, which separates them from the staff
                            // built in getDiretcor with the same entity type.
                            charcter.setVirtual(true);
                            charcterList.add(charcter);
                        }
                    }
                    characterEntity.setCharcters(charcterList);

                    if (isViewAttached()) {
                        respoonseCount += 1;
                        mBodyEntity.setCharacterEntity(characterEntity);
                        reponseHandler.sendEmptyMessage(0);
                    }
                } else {
                    // The second constructor argument is true only in this no-result branch, so it
                    // flags the section as having nothing to show.
                    AnimCharacterEntity characterEntity = new AnimCharacterEntity("主要角色", true);
                    if (isViewAttached()) {
                        respoonseCount += 1;
                        mBodyEntity.setCharacterEntity(characterEntity);
                        reponseHandler.sendEmptyMessage(0);
                    }
                }
            }
        });

    }

    /**
     * Staff section, mirroring getCharacter against WikiFigureRelation and its embedded figure.
     * The result goes into the director slot with the virtual flag set to false.
     */
    private void getDiretcor() {
        final WikiAnimBodyEntity body = mBodyEntity;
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
                if (body != mBodyEntity) return;
                if (list != null && list.size() > 0) {
                    AnimCharacterEntity characterEntity = new AnimCharacterEntity("演职员", false);
                    List<AnimCharacterEntity.Charcter> charcterList = new ArrayList<>();
                    for (AVObject item : list) {
                        if (item.getAVObject("figure") != null) {
                            Gson gson = new Gson();
                            AnimCharacterEntity.Charcter charcter = gson.fromJson(item.getAVObject("figure").toString(), AnimCharacterEntity.Charcter.class);
                            if (!T.e(item.getString("description"))) {
                                charcter.setDescription(item.getString("description"));
                            }
                            charcter.setVirtual(false);
                            charcterList.add(charcter);
                        }
                    }
                    characterEntity.setCharcters(charcterList);

                    if (isViewAttached()) {
                        respoonseCount += 1;
                        mBodyEntity.setDirectorEntity(characterEntity);
                        reponseHandler.sendEmptyMessage(0);
                    }
                } else {
                    AnimCharacterEntity characterEntity = new AnimCharacterEntity("演职员", true);
                    if (isViewAttached()) {
                        respoonseCount += 1;
                        mBodyEntity.setDirectorEntity(characterEntity);
                        reponseHandler.sendEmptyMessage(0);
                    }
                }
            }
        });

    }
    /**
     * Album section: the album classes attached to this anime. Each class keeps only its object id
     * and name, so pictures have to be fetched by class id elsewhere. The entity is created up
     * front, and the callback fills it in on both branches.
     */
    private void getAlbum(){
        final WikiAnimBodyEntity body = mBodyEntity;
        final AnimAlbumEntity mAlbumEntity = new AnimAlbumEntity();
        AVQuery<AVObject> q1 = new AVQuery<>("AlbumClass");
        q1.whereEqualTo("object", "WikiAnime");
        AVQuery<AVObject> q2 = new AVQuery<>("AlbumClass");
        q2.whereEqualTo("target", id);
        AVQuery<AVObject> query2 = AVQuery.and(Arrays.asList(q1, q2));
        query2.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (body != mBodyEntity) return;
                // Any rows give a non-empty album; a null list from an error is treated like no
                // rows.
                if (list != null && list.size() > 0) {
                    List<AnimAlbumEntity.AlbumPic> albumPics = new ArrayList<AnimAlbumEntity.AlbumPic>();
                    for (AVObject mAVObject : list) {
                        AnimAlbumEntity.AlbumPic albumPic = new AnimAlbumEntity.AlbumPic();
                        albumPic.setAlbumClassId(mAVObject.getObjectId());
                        albumPic.setName(mAVObject.getString("name"));
                        albumPics.add(albumPic);
                    }
                    mAlbumEntity.setAlbumPics(albumPics);
                    mAlbumEntity.setEmpty(false);
                } else {
                    mAlbumEntity.setEmpty(true);
                }
                if (isViewAttached()) {
                    respoonseCount += 1;
                    mBodyEntity.setAlbumEntity(mAlbumEntity);
                    reponseHandler.sendEmptyMessage(0);
                }
            }
        });

    }
    /**
     * Comment section: at most three comments on this anime, each with its author embedded. Each
     * comment gets a position that tells the view how to frame it in the list.
     */
    private void getComment() {
        final WikiAnimBodyEntity body = mBodyEntity;
        AVQuery<AVObject> query = new AVQuery<>("WikiAnimeComment");
        query.whereEqualTo("wikianime", AVObject.createWithoutData("WikiAnime", id));
        query.include("author");
        query.limit(3);
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (body != mBodyEntity) return;
                List<AnimCommmentEntity> animCommmentEntities = new ArrayList<>();
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        AnimCommmentEntity animCommmentEntity = new AnimCommmentEntity();
                        // Positions follow the count. With three comments they are Head, Normal
                        // and Foot; with two, Head and Foot; a single comment is Head only.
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
                        // include("author") embeds the author so its fields can be read directly;
                        // a comment without one leaves them unset.
                        AVObject author = list.get(i).getAVObject("author");
                        if (author != null) {
                            animCommmentEntity.setIcon(author.getString("icon"));
                            animCommmentEntity.setUsername(author.getString("username"));
                            animCommmentEntity.setUserid(author.getObjectId());
                        }
                        animCommmentEntity.setContent(list.get(i).getString("content"));
                        animCommmentEntity.setUpdatedAt(list.get(i).getUpdatedAt());
                        animCommmentEntities.add(animCommmentEntity);
                    }
                } else {
                    // Stores a single placeholder flagged empty, so the section still gives the
                    // view one row to render.
                    AnimCommmentEntity animCommmentEntity = new AnimCommmentEntity();
                    animCommmentEntity.setEmpty(true);
                    animCommmentEntities.add(animCommmentEntity);
                }
                if (isViewAttached()) {
                    respoonseCount += 1;
                    mBodyEntity.setCommmentEntities(animCommmentEntities);
                    reponseHandler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * Topic section in two steps. It takes the first TagRelation that points at a CircleGroup and
     * whose tag label matches, then reads that group's articles. When a group is found,
     * getGroupArticles does the counting for this section; otherwise a single empty Head
     * placeholder is counted here.
     */
    public void getTopic(String label) {
        final WikiAnimBodyEntity body = mBodyEntity;
        AVQuery<AVObject> query = new AVQuery<>("Tag");
        // The label is matched exactly; a null label from the header would be matched as given.
        query.whereEqualTo("label", label);
        AVQuery<AVObject> query1 = new AVQuery<>("TagRelation");
        query1.whereMatchesQuery("tag", query);
        AVQuery<AVObject> query11 = new AVQuery<>("TagRelation");
        query11.whereEqualTo("object", "CircleGroup");
        AVQuery<AVObject> q = AVQuery.and(Arrays.asList(query1, query11));
        q.getFirstInBackground(new GetCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                // The stale check guards this first step; getGroupArticles captures the body
                // again, which is the same object unless a reload happened in between.
                if (body != mBodyEntity) return;
                if (avObject != null) {
                    // The relation's target is the group's object id as a string, turned back into
                    // a pointer in getGroupArticles.
                    getGroupArticles(avObject.getString("target"));
                } else {
                    List<WikiTopicEntity> wikiTopicEntities = new ArrayList<>();
                    WikiTopicEntity wikiTopicEntity = new WikiTopicEntity();
                    wikiTopicEntity.setEmpty(true);
                    wikiTopicEntity.setWikiPosition(WikiPosition.Head);
                    wikiTopicEntities.add(wikiTopicEntity);
                    if (isViewAttached()) {
                        respoonseCount += 1;
                        mBodyEntity.setTopicEntities(wikiTopicEntities);
                        reponseHandler.sendEmptyMessage(0);
                    }

                }
            }
        });
    }


    /**
     * The parameter id is the circle group id and hides the anime id field inside this method.
     * Loads at most two articles of that group with authors embedded.
     */
    private void getGroupArticles(String id) {
        final WikiAnimBodyEntity body = mBodyEntity;
        AVQuery<AVObject> query = new AVQuery<>("CircleArticle");
        query.whereEqualTo("group", AVObject.createWithoutData("CircleGroup", id));
        query.limit(2);
        query.include("author");
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (body != mBodyEntity) return;
                List<WikiTopicEntity> wikiTopicEntities = new ArrayList<>();
                // Articles are placed by index: the first is Head and any second is Foot, matching
                // the two-row limit.
                if (list != null && list.size() > 0) {
                    for (int i=0;i<list.size();i++) {
                        WikiTopicEntity wikiTopicEntity=new WikiTopicEntity();
                        AVObject author = list.get(i).getAVObject("author");
                        if (author != null) {
                            wikiTopicEntity.setUsername(author.getString("username"));
                            wikiTopicEntity.setIcon(author.getString("icon"));
                        }
                        wikiTopicEntity.setContent(list.get(i).getString("content"));
                        wikiTopicEntity.setTitle(list.get(i).getString("title"));
                        wikiTopicEntity.setUpdatedAt(list.get(i).getUpdatedAt());
                        // Only the first image is used; an article without images leaves it unset.
                        List imageList = list.get(i).getList("image");
                        if (imageList != null && imageList.size() > 0) {
                            // The first image entry is stored through toString, so the list's
                            // element type decides the string the view gets.
                            wikiTopicEntity.setImage(imageList.get(0).toString());
                        }
                        if (i==0){
                            wikiTopicEntity.setWikiPosition(WikiPosition.Head);
                        }else{
                            wikiTopicEntity.setWikiPosition(WikiPosition.Foot);
                        }
                        wikiTopicEntities.add(wikiTopicEntity);
                    }
                } else {
                    // An error or a group with no articles gives the same single empty Head
                    // placeholder as when no group is found.
                    WikiTopicEntity wikiTopicEntity = new WikiTopicEntity();
                    wikiTopicEntity.setEmpty(true);
                    wikiTopicEntity.setWikiPosition(WikiPosition.Head);
                    wikiTopicEntities.add(wikiTopicEntity);
                }
                if (isViewAttached()) {
                    respoonseCount += 1;
                    mBodyEntity.setTopicEntities(wikiTopicEntities);
                    reponseHandler.sendEmptyMessage(0);
                }
            }
        });

    }

    // Shows the body once all six sections have answered
    private Handler reponseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages are handled after the callbacks that posted them, so the count may already
            // be six at the first message. If all six callbacks ran before any message was
            // handled, that first message shows the body and the other five find seven and do
            // nothing.
            if (respoonseCount == 6) {
                // Moving past six means the body is shown once per load, even though every section
                // posts its own message; getHeaderData resets it to zero.
                respoonseCount += 1;
                T.l("respoonseCount " + respoonseCount);

                if (isViewAttached()) {
                    getView().setBody(mBodyEntity);
                }
            }
        }
    };
}
