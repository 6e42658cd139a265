/*
 * Declares the setters through which a view receives a wiki page's parts as separate entities.
 * Body, head, director, character, episode and album each arrive as one object, and comments and
 * topics arrive as lists. The interface sets no order for these calls.
 */
package com.dratara.pracg.mvp.v;

import com.dratara.pracg.mvp.m.AnimAlbumEntity;
import com.dratara.pracg.mvp.m.AnimCharacterEntity;
import com.dratara.pracg.mvp.m.AnimCommmentEntity;
import com.dratara.pracg.mvp.m.AnimEpisodeEntity;
import com.dratara.pracg.mvp.m.WikiAnimBodyEntity;
import com.dratara.pracg.mvp.m.WikiAnimEntity;
import com.dratara.pracg.mvp.m.WikiTopicEntity;

import java.util.List;

public interface AnimWikiView {

    public void setBody(WikiAnimBodyEntity body);

    public void setDirector(AnimCharacterEntity director);

    public void setHeadData(WikiAnimEntity headEntity);

    public void setCharacter(AnimCharacterEntity character);

    public void setEpisode(AnimEpisodeEntity episodeEntity);

    public void setAlbum(AnimAlbumEntity albumEntity);

    void setCommnet(List<AnimCommmentEntity> commnet);

    void setTopic(List<WikiTopicEntity> topic);
}
