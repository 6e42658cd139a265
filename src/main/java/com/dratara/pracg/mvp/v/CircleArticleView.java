/*
 * Declares the two callbacks through which a view receives an article's head entity and its list
 * of comment entities.
 */
package com.dratara.pracg.mvp.v;

import com.dratara.pracg.Entity.CircleArticleCommentEntity;
import com.dratara.pracg.Entity.CircleArticleHeadEntity;

import java.util.List;

public interface CircleArticleView {

    void setHeadData(CircleArticleHeadEntity headData);

    void setCommentData(List<CircleArticleCommentEntity> commentData);
}
