// Stand-in for LeanCloud's SNSBase (com.avos.sns): a signed-in platform session.
package com.avos.sns;

import org.json.JSONObject;

public abstract class SNSBase {
    public abstract JSONObject userInfo();
}
