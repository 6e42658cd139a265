/*
 * Setters through which a view receives a figure page's parts. Head, production and album entities
 * arrive singly, and comments and topics arrive as lists, each through its own call.
 */
package com.dratara.pracg.mvp.v;

import com.dratara.pracg.mvp.m.AnimAlbumEntity;
import com.dratara.pracg.mvp.m.AnimCommmentEntity;
import com.dratara.pracg.mvp.m.FigureHeadEntity;
import com.dratara.pracg.mvp.m.ProductionEntity;
import com.dratara.pracg.mvp.m.WikiTopicEntity;

import java.util.List;

public interface WikiVirtualFigureView {

    public void setCommnet(List<AnimCommmentEntity> commnet);

    public void setProduction(ProductionEntity production);

    public void setHead(FigureHeadEntity head);

    public void setTopic(List<WikiTopicEntity> topic);

    public void setAlbum(AnimAlbumEntity albumEntity);
}
