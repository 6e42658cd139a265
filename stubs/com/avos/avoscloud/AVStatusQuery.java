// Stand-in for LeanCloud's AVStatusQuery (com.avos.avoscloud): a query over _Status inbox rows.
package com.avos.avoscloud;

public class AVStatusQuery extends AVQuery<AVStatus> {
    public AVStatusQuery() {
        super("_Status");
    }
}
