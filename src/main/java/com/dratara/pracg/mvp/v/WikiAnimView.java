/*
 * Two setters through which a view receives a wiki body entity and a head entity.
 */
package com.dratara.pracg.mvp.v;

import com.dratara.pracg.mvp.m.WikiAnimBodyEntity;
import com.dratara.pracg.mvp.m.WikiAnimEntity;

public interface WikiAnimView {

    public void setBody(WikiAnimBodyEntity body);

    public void setHeadData(WikiAnimEntity headEntity);

}
