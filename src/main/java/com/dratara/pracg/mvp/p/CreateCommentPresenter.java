/*
 * Posts a new comment on a wiki entry and reports the outcome to a CreateCommnetView. setType
 * picks the comment class, pointer field and target class, and setId the target's object id; both
 * must be called before sendCommnet, which saves the comment with the current user as author.
 */
package com.dratara.pracg.mvp.p;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.dratara.pracg.mvp.v.CreateCommnetView;

public class CreateCommentPresenter extends BasePresenter<CreateCommnetView>{

	private String id;
	private String object;
	private String target;
	private String key;
	
	public void setId(String id){
		this.id=id;
	}
	
	public void setType(int type){
		
		// Types 0 to 3 choose anime, book, virtual figure or figure; any other value leaves the
		// three fields unchanged.
		switch (type) {
		case 0:
			object="WikiAnimeComment";
			target="WikiAnime";
			key="wikianime";
			break;
		case 1:
			object="WikiBookComment";
			key="wikibook";
			target="WikiBook";
			break;
		case 2:
			object="WikiVirtualFigureComment";
			key="wikivirtualfigure";
			target="WikiVirtualFigure";
			break;
		case 3:
			object="WikiFigureComment";
			key="wikifigure";
			target="WikiFigure";
			break;

		default:
			break;
		}
		
	}
	
	
	public void getTag(){
	
	}
	
	public void sendCommnet(String viewpoint,String content){
		
		AVObject avObject=new AVObject(object);
		
		avObject.put(key,AVObject.createWithoutData(target,id));
		avObject.put("isresource", 0);
		avObject.put("content", content);
		avObject.put("viewpoint",viewpoint);
		avObject.put("author", AVUser.getCurrentUser());
		
		avObject.saveInBackground(new SaveCallback() {
			
			@Override
			public void done(AVException e) {
				// The outcome is dropped if the view has detached.
				if(isViewAttached()){
					if(e==null){
						getView().sendSuccess();
					}else {
						getView().sendFailed(e.getMessage());
					}
				}
			}
		});
		
		
		
	}
	
}
