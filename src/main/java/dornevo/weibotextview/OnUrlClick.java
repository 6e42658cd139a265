/*
 * Callback that receives the URL string of a tapped link.
 */
package dornevo.weibotextview;

public interface OnUrlClick {

    public void onUrlClick(String url);
}
