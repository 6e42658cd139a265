/*
 * Callback that receives a tapped mention's user name without its @.
 */
package dornevo.weibotextview;

public interface OnUserClick {

    public void onUrlClick(String userId);
}
