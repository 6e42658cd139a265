/*
 * Mutable container grouping one episode, one character, one director and one album entity with
 * lists of topics and comments. No constructor is declared, so every field starts null, and each
 * setter stores its argument without checks.
 */
package com.dratara.pracg.mvp.m;

import java.util.List;

public class WikiAnimBodyEntity {

    private AnimEpisodeEntity episode;                  //剧集
    private AnimCharacterEntity mCharacterEntity;       //角色
    /**
     * Same type as mCharacterEntity, so the compiler cannot catch a value passed to the wrong one
     * of the two setters.
     */
    private AnimCharacterEntity mDirectorEntity;        //导演
    private AnimAlbumEntity mAlbumEntity;               //专辑
    /**
     * Both list fields keep the caller's reference rather than a copy, so a change made through
     * the original list or through the getter shows on both sides.
     */
    private List<WikiTopicEntity> mTopicEntities;       //话题
    private List<AnimCommmentEntity> mCommmentEntities; //评论


    public AnimEpisodeEntity getEpisode() {
        return episode;
    }

    public void setEpisode(AnimEpisodeEntity episode) {
        this.episode = episode;
    }

    public AnimCharacterEntity getCharacterEntity() {
        return mCharacterEntity;
    }

    public void setCharacterEntity(AnimCharacterEntity characterEntity) {
        mCharacterEntity = characterEntity;
    }

    public AnimCharacterEntity getDirectorEntity() {
        return mDirectorEntity;
    }

    public void setDirectorEntity(AnimCharacterEntity directorEntity) {
        mDirectorEntity = directorEntity;
    }

    public AnimAlbumEntity getAlbumEntity() {
        return mAlbumEntity;
    }

    public void setAlbumEntity(AnimAlbumEntity albumEntity) {
        mAlbumEntity = albumEntity;
    }

    public List<AnimCommmentEntity> getCommmentEntities() {
        return mCommmentEntities;
    }

    public void setCommmentEntities(List<AnimCommmentEntity> commmentEntities) {
        mCommmentEntities = commmentEntities;
    }

    public List<WikiTopicEntity> getTopicEntities() {
        return mTopicEntities;
    }

    public void setTopicEntities(List<WikiTopicEntity> topicEntities) {
        mTopicEntities = topicEntities;
    }
}
