/*
 * Holds string constants naming cloud storage classes and fields, grouped by area: wiki, circle,
 * user and album. Every value equals its constant's name except Followee, Follower and USER, whose
 * values are _Followee, _Follower and _User.
 */
package com.dratara.pracg.base;

public class API {
    public final static String Tag = "Tag";
    /**
     * updatedAt and createdAt are the timestamp fields that the LeanCloud SDK keeps on every
     * stored object.
     */
    public final static String updatedAt = "updatedAt";
    public final static String createdAt = "createdAt";


    /**
     * Wiki-area class names: the entry classes WikiAnime, WikiFigure, WikiVirtualFigure and
     * WikiBook, each with its own relation, drama, chapter or comment classes.
     */
    public final static String WikiAnime = "WikiAnime";
    public final static String WikiFigure = "WikiFigure";
    public final static String WikiVirtualFigure = "WikiVirtualFigure";
    public final static String WikiBook = "WikiBook";
    public final static String WikiFigureRelation = "WikiFigureRelation";
    public final static String WikiBookDrama = "WikiBookDrama";
    public final static String WikiAnime_UserRelation = "WikiAnime_UserRelation";
    public final static String WikiBook_UserRelation = "WikiBook_UserRelation";
    public final static String CircleGroup_UserRelation = "CircleGroup_UserRelation";
    public final static String AdmireRelation = "AdmireRelation";
    public final static String CollectRelation = "CollectRelation";
    public final static String WikiFigureComment = "WikiFigureComment";
    public final static String WikiVirtualFigureRelation = "WikiVirtualFigureRelation";
    public final static String WikiVirtualFigureComment = "WikiVirtualFigureComment";
    public final static String WikiAnimeDrama = "WikiAnimeDrama";
    public final static String WikiAnimeChapter = "WikiAnimeChapter";
    public final static String WikiAnimeComment = "WikiAnimeComment";

    /**
     * Circle-area class names, together with TagRelation, lastreply and MessageFlow.
     */
    public final static String CircleGroupClass = "CircleGroupClass";
    public final static String CircleGroup = "CircleGroup";
    public final static String CircleArticle = "CircleArticle";
    public final static String TRCircleArticle = "TRCircleArticle";
    public final static String TagRelation = "TagRelation";
    public final static String lastreply = "lastreply";
    public final static String MessageFlow = "MessageFlow";

    public final static String WikiBookComment = "WikiBookComment";
    /**
     * The underscore prefix marks LeanCloud built-in classes: _User holds accounts, while
     * _Followee and _Follower hold follow links.
     */
    public final static String Followee = "_Followee";
    public final static String Follower = "_Follower";
    public final static String USER = "_User";
    public final static String AndroidApk = "AndroidApk";


    /**
     * Album class names come in two sets, a circle-scoped CircleAlbum group and a plain Album
     * group, with CircleComment between them.
     */
    public final static String CircleAlbumClass = "CircleAlbumClass";
    public final static String CircleAlbumPic = "CircleAlbumPic";
    public final static String CircleAlbumPicInsert = "CircleAlbumPicInsert";
    public final static String CircleAlbumRelation = "CircleAlbumRelation";
    public final static String CircleComment = "CircleComment";
    public final static String AlbumClass = "AlbumClass";
    public final static String AlbumPic = "AlbumPic";
    public final static String AlbumPicComment = "AlbumPicComment";
    public final static String AlbumPicAdmireRelation = "AlbumPicAdmireRelation";
}
