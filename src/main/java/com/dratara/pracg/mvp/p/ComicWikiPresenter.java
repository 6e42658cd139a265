/*
 * Loads a comic's wiki page from the AVOSCloud backend in two stages and hands it to an
 * AnimWikiView. getHeaderData fetches the WikiBook row, then looks up the current user's own
 * comment, then a follow relation, and only then passes the header to the view. That last callback
 * creates a fresh WikiAnimBodyEntity and starts six independent queries (episodes, characters,
 * staff, albums, comments, topic), each filling one part of it. Each callback bumps the shared
 * respoonseCount and posts to reponseHandler, which delivers the body once all six have arrived.
 * setId must be called before getHeaderData, since every query keys on id.
 */
package com.dratara.pracg.mvp.p;

import android.os.Handler;
import android.os.Message;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetCallback;
import com.google.gson.Gson;
import com.dratara.pracg.mvp.m.AnimAlbumEntity;
import com.dratara.pracg.mvp.m.AnimCharacterEntity;
import com.dratara.pracg.mvp.m.AnimCommmentEntity;
import com.dratara.pracg.mvp.m.AnimEpisodeEntity;
import com.dratara.pracg.mvp.m.WikiAnimBodyEntity;
import com.dratara.pracg.mvp.m.WikiAnimEntity;
import com.dratara.pracg.mvp.m.WikiPosition;
import com.dratara.pracg.mvp.m.WikiTopicEntity;
import com.dratara.pracg.mvp.v.AnimWikiView;
import com.dratara.pracg.utils.T;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*漫画详情控制器类，解析数据，发送数据
 *1 继承自最基础Presenter类，拥有view对象和检查方法
 *2 获取头部信息，获取整体信息：话、角色、演职员、相册、评论、话题
 */

public class ComicWikiPresenter extends BasePresenter<AnimWikiView>{


	/**
	 * Object id of the WikiBook row; every query below builds a pointer or a match from it, so it
	 * must be set before getHeaderData.
	 */
	private String id;
	/**
	 * Finished body parts for the current load: reset to 0 by getHeaderData, raised once per
	 * arriving part, and pushed to 7 after delivery.
	 */
	private int respoonseCount=0;
	/**
	 * Body being filled for the current load, null until the header chain finishes; callbacks
	 * compare their captured copy with it to drop results from an older load.
	 */
	private WikiAnimBodyEntity mBodyEntity;
	

	//六个请求都完成后才把整体信息交给view
	private Handler reponseHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Only the sixth completion passes, and raising the count to 7 means later messages
			// cannot call setBody again. A part that arrives while the view is detached is not
			// counted, so setBody is not called for that load.
			if(respoonseCount==6&&isViewAttached()){
				respoonseCount+=1;
				getView().setBody(mBodyEntity);
			}
		}
		
	};
	
	//注入的ID号
	public void setId(String id){
		this.id=id;
	}
	
	//加载漫画顶部信息，依次判断用户是否评论过、是否关注过
	public void getHeaderData(){
		// Starts a new load: once mBodyEntity is nulled or replaced, every pending callback of the
		// previous load sees body!=mBodyEntity and returns.
		respoonseCount=0;
		mBodyEntity=null;
		
		//从服务器读取条目，生成实体类WikiAnimEntity
		AVObject avObject=AVObject.createWithoutData("WikiBook", id);
		
		avObject.fetchInBackground(new GetCallback<AVObject>() {
			
			@Override
			public void done(AVObject avObject, AVException e) {
				
				if(avObject!=null){
					Gson gson=new Gson();
					// AVObject.toString gives the row as JSON, which Gson maps onto
					// WikiAnimEntity; the same entity is then filled further down the chain.
					WikiAnimEntity entity=gson.fromJson(avObject.toString(), WikiAnimEntity.class);
					if(isViewAttached()){
						getIsComment(entity);
					}
				}else {
					// The chain stops here, so neither header nor body reaches the view.
					T.s("网络连接错误");
				}
			}
		});
	}
	
	//说明用户是否已经评论过了
	private void getIsComment(final WikiAnimEntity  entity){
		AVQuery<AVObject> cq1=new AVQuery<AVObject>("WikiBookComment");
		cq1.whereEqualTo("wikibook", AVObject.createWithoutData("WikiBook", id));
		
		AVQuery<AVObject> cq2=new AVQuery<AVObject>("WikiBookComment");
		cq2.whereEqualTo("author", AVUser.getCurrentUser());
		
		// Both conditions must hold: a comment on this book written by the current user.
		AVQuery<AVObject> and=AVQuery.and(Arrays.asList(cq1,cq2));
		
		and.getFirstInBackground(new GetCallback<AVObject>() {

			@Override
			public void done(AVObject avObject, AVException e) {
				//e为报错,avobject为返回的数据
				//把返回的数据加入到实体类里面
				if(avObject==null){
					entity.setEnableComment(true);
				}else {
					
					entity.setEnableComment(false);
					entity.setCommentcontent(avObject.getString("content"));
					entity.setViewpoint(avObject.getString("viewpoint"));
				}
				if(isViewAttached()){
					getIsfollow(entity);
				}
				
			}
		});
	}
	
	//获取用户是否关注了该书
	private void getIsfollow(final WikiAnimEntity entity){
		AVQuery<AVObject> query=new AVQuery<AVObject>("WikiBook_UserRelation");
		
		query.whereEqualTo("book", AVObject.createWithoutData("WikiBook", id));
		
		AVQuery<AVObject> query2=new AVQuery<AVObject>("WikiBook_UserRelation");
		query2.whereEqualTo("user", AVUser.getCurrentUser());
		
		AVQuery<AVObject> and=AVQuery.and(Arrays.asList(query,query2));
	
		and.findInBackground(new FindCallback<AVObject>() {

			@Override
			public void done(List<AVObject> list, AVException e) {
				// Any matching relation row counts as following; a null list counts as not
				// following.
				if(list!=null&&list.size()>0){
					entity.setFollow(true);
				}else {
					entity.setFollow(false);
				}
				//头部信息完成后才发出整体信息的六个请求
				if(isViewAttached()){
					getView().setHeadData(entity);
					
					// A new body object per load; each of the six requests captures it and counts
					// toward the six the handler waits for.
					mBodyEntity=new WikiAnimBodyEntity();
					
					getEpisode();//获取话
					getCharacter();//获取角色
					getDiretcor();//获取演职员
					getAlbum();//获取相册
					getComment();//获取评论3条
					// The topic lookup keys on the work's name, not on id.
					getTopic(entity.getServerData().getName());//获取话题
				}
			}
		});
		
	}
	//获取话题信息 label-作品名字
	public void getTopic(String label){
		// Snapshot of the body this request belongs to, checked on return.
		final WikiAnimBodyEntity body=mBodyEntity;
		AVQuery<AVObject> inner=new AVQuery<AVObject>("Tag");
		inner.whereEqualTo("label", label);
		
		//内部查询
		AVQuery<AVObject> query1=new AVQuery<AVObject>("TagRelation");
		// Matches TagRelation rows whose tag is any Tag with this label and whose object is
		// CircleGroup; the first row's target is used as the group id.
		query1.whereMatchesQuery("tag", inner);
		AVQuery<AVObject> query11=new AVQuery<AVObject>("TagRelation");
		query11.whereEqualTo("object", "CircleGroup");
		
		AVQuery<AVObject> q=AVQuery.and(Arrays.asList(query1,query11));
		//有对应群组，继续查群组文章
		//没有，显示一个empty
		
		q.getFirstInBackground(new GetCallback<AVObject>() {
			
			@Override
			public void done(AVObject avObject, AVException e) {
				// Returns if getHeaderData has started another load since this request was sent.
				if(body!=mBodyEntity) return;
				// When a group is found, counting is left to getGroupArticles, so the topic part
				// is counted once on either branch.
				if(avObject!=null){
					getGroupArticles(avObject.getString("target"));
				}else {
					// No matching group: a one-item list holding an entity flagged empty at Head
					// is stored as the topic list.
					List<WikiTopicEntity> entities=new ArrayList<WikiTopicEntity>();
					WikiTopicEntity entity=new WikiTopicEntity();
					entity.setEmpty(true);
					entity.setWikiPosition(WikiPosition.Head);
					
					entities.add(entity);
					
					if(isViewAttached()){
						//完成一个数据请求就执行handler
						respoonseCount++;
						mBodyEntity.setTopicEntities(entities);
						reponseHandler.sendEmptyMessage(0);
					}
				}
				
			}
		});
	}
	//获取对应群组的文章，最多2条
	public void getGroupArticles(String id){
		// Takes a fresh snapshot because this runs later, from getTopic's callback.
		final WikiAnimBodyEntity body=mBodyEntity;
		AVQuery<AVObject> query=new AVQuery<AVObject>("CircleArticle");
		// Here id is the parameter, a CircleGroup object id, which shadows the WikiBook id field.
		query.whereEqualTo("group", AVObject.createWithoutData("CircleGroup",id));
		query.limit(2);
		// include brings each author row along, so username and icon are read without another
		// query.
		query.include("author");
		query.findInBackground(new FindCallback<AVObject>() { 
			
			@Override
			public void done(List<AVObject> list, AVException e) {
				if(body!=mBodyEntity) return;
				List<WikiTopicEntity> entities=new ArrayList<WikiTopicEntity>();
				if(list!=null&&list.size()>0){
					
					for(int i =0;i<list.size();i++){
						WikiTopicEntity entity=new WikiTopicEntity();
						AVObject author=list.get(i).getAVObject("author");
						if(author!=null){
							entity.setUsername(author.getString("username"));
							entity.setIcon(author.getString("icon"));
						}
						entity.setContent(list.get(i).getString("content"));
						entity.setTitle(list.get(i).getString("title"));
						entity.setUpdatedAt(list.get(i).getUpdatedAt());
						if(list.get(i).getList("image")!=null&&list.get(i).getList("image").size()>0){
							entity.setImage(list.get(i).getList("image").get(0).toString());
						}
						// With the limit of 2, the first article is Head and the second, if any,
						// Foot.
						if(i==0){
							entity.setWikiPosition(WikiPosition.Head);
						}else {
							entity.setWikiPosition(WikiPosition.Foot);
						}
						entities.add(entity);
					}
					
				}else {
					// No articles: the same single empty Head entity as when no group matched.
					WikiTopicEntity entity=new WikiTopicEntity();
					entity.setEmpty(true);
					entity.setWikiPosition(WikiPosition.Head);
					
					entities.add(entity);
				}
				
				if(isViewAttached()){
					//完成一个数据请求就执行handler
					respoonseCount++;
					mBodyEntity.setTopicEntities(entities);
					reponseHandler.sendEmptyMessage(0);
				}
				
			}
				
		});
		
		
	}
	//获取话信息
	public void getEpisode(){
		final WikiAnimBodyEntity body=mBodyEntity;
		AVQuery<AVObject> avQuery=new AVQuery<AVObject>("WikiBookDrama");
		avQuery.orderByAscending("title");
		avQuery.limit(20);
		
		//得到了对应漫画id下的话
		avQuery.whereEqualTo("book", AVObject.createWithoutData("WikiBook", id));
		avQuery.findInBackground(new FindCallback<AVObject>() {

			@Override
			public void done(List<AVObject> list, AVException e) {
				if(body!=mBodyEntity) return;
				if(list!=null&&list.size()>0){
					AnimEpisodeEntity episodeEntity=new AnimEpisodeEntity();
					List<AnimEpisodeEntity.Episode> episodes=new ArrayList<AnimEpisodeEntity.Episode>();
					
					for(AVObject avObject:list){
						//avobject的toString得到json，再转为实体类
						Gson gson=new Gson();
						AnimEpisodeEntity.Episode episode=gson.fromJson(avObject.toString(), AnimEpisodeEntity.Episode.class);
						episodes.add(episode);
					}
					episodeEntity.setEpisodeList(episodes);
					if(isViewAttached()){
						//完成一个数据请求就执行handler
						respoonseCount++;
						mBodyEntity.setEpisode(episodeEntity);
						reponseHandler.sendEmptyMessage(0);
					}
				}else {
					if(isViewAttached()){
						//完成一个数据请求就执行handler
						respoonseCount++;
						// No episodes stores null rather than an empty entity, but still counts
						// toward the six.
						mBodyEntity.setEpisode(null);
						reponseHandler.sendEmptyMessage(0);
					}
				}
			}
		});
	}
	
	// 获得角色 
	private void getCharacter(){
		final WikiAnimBodyEntity body=mBodyEntity;
		AVQuery<AVObject> q1=new AVQuery<AVObject>("WikiVirtualFigureRelation");
		// target is matched as a plain string id and object names the owning class, unlike the
		// pointer used for episodes.
		q1.whereEqualTo("target", id);
		
		AVQuery<AVObject> q2=new AVQuery<AVObject>("WikiVirtualFigureRelation");
		q2.whereEqualTo("object","WikiBook");
		
		AVQuery<AVObject> query2=AVQuery.and(Arrays.asList(q1,q2));
		//同时取出关联的虚拟角色
		query2.include("virtual_figure");
		query2.limit(10);
		
		query2.findInBackground(new FindCallback<AVObject>() {

			@Override
			public void done(List<AVObject> list, AVException e) {
				if(body!=mBodyEntity) return;
				if(list!=null&&list.size()>0){
					// The flag is false here and true in the empty branch; relations that all lack
					// a figure still give false with an empty list.
					AnimCharacterEntity characterEntity=new AnimCharacterEntity("主要角色",false);
					List<AnimCharacterEntity.Charcter> charcters=new ArrayList<AnimCharacterEntity.Charcter>();
					for(AVObject avObject:list){
						//关联的角色可能已被删除
						if(avObject.getAVObject("virtual_figure")!=null){
							Gson gson=new Gson();
							AnimCharacterEntity.Charcter charcter=gson.fromJson
									(avObject.getAVObject("virtual_figure").toString()
											, AnimCharacterEntity.Charcter.class);
							// The relation's own description replaces the one parsed from the
							// figure unless T.e returns true for it.
							if(!T.e(avObject.getString("description"))){
								charcter.setDescription(avObject.getString("description"));
							}
							charcter.setVirtual(true);
							charcters.add(charcter);
						}
					
					}
					
					characterEntity.setCharcters(charcters);
					if(isViewAttached()){
						respoonseCount++;
						mBodyEntity.setCharacterEntity(characterEntity);
						reponseHandler.sendEmptyMessage(0);
					}
					
				}else {
					//没找到为空
					AnimCharacterEntity characterEntity=new AnimCharacterEntity("主要角色",true);
					if(isViewAttached()){
						respoonseCount++;
						mBodyEntity.setCharacterEntity(characterEntity);
						reponseHandler.sendEmptyMessage(0);
					}
				}
			}
			
		});
	}
	
	
	//获取演职员信息
	private void getDiretcor(){
		final WikiAnimBodyEntity body=mBodyEntity;
		// Same pattern as getCharacter, on WikiFigureRelation with the figure pointer; results go
		// to the director slot and are marked not virtual.
		AVQuery<AVObject> q1=new AVQuery<AVObject>("WikiFigureRelation");
		q1.whereEqualTo("target", id);
		
		AVQuery<AVObject> q2=new AVQuery<AVObject>("WikiFigureRelation");
		q2.whereEqualTo("object","WikiBook");
		
		AVQuery<AVObject> query2=AVQuery.and(Arrays.asList(q1,q2));
		query2.limit(10);
		query2.include("figure");
		
		query2.findInBackground(new FindCallback<AVObject>() {

			@Override
			public void done(List<AVObject> list, AVException e) {
				if(body!=mBodyEntity) return;
				if(list!=null&&list.size()>0){
					AnimCharacterEntity characterEntity=new AnimCharacterEntity("演职员",false);
					List<AnimCharacterEntity.Charcter> charcters=new ArrayList<AnimCharacterEntity.Charcter>();
					for(AVObject avObject:list){
						if(avObject.getAVObject("figure")!=null){
							Gson gson=new Gson();
							AnimCharacterEntity.Charcter charcter=gson.fromJson
									(avObject.getAVObject("figure").toString(), AnimCharacterEntity.Charcter.class);
							if(!T.e(avObject.getString("description"))){
								charcter.setDescription(avObject.getString("description"));
							}
							charcter.setVirtual(false);
							charcters.add(charcter);
						}
					
						
					}
					characterEntity.setCharcters(charcters);
					if(isViewAttached()){
						respoonseCount++;
						mBodyEntity.setDirectorEntity(characterEntity);
						reponseHandler.sendEmptyMessage(0);
					}
				}else {
					AnimCharacterEntity characterEntity=new AnimCharacterEntity("演职员",true);
					if(isViewAttached()){
						respoonseCount++;
						mBodyEntity.setDirectorEntity(characterEntity);
						reponseHandler.sendEmptyMessage(0);
					}
						
				}
			}
		});
	}
	
	//获得相册列表
	private void getAlbum(){
		final WikiAnimBodyEntity body=mBodyEntity;
		// Created before the query; the callback fills it on either branch.
		final AnimAlbumEntity mAlbumEntity=new AnimAlbumEntity();
		AVQuery<AVObject> q1=new AVQuery<AVObject>("AlbumClass");
		q1.whereEqualTo("object", "WikiBook");
		
		AVQuery<AVObject> q2=new AVQuery<AVObject>("AlbumClass");
		q2.whereEqualTo("target", id);
		
		AVQuery<AVObject> query2=AVQuery.and(Arrays.asList(q1,q2));
		query2.findInBackground(new FindCallback<AVObject>() {
			
			@Override
			public void done(List<AVObject> list, AVException e) {
				if(body!=mBodyEntity) return;
				
				if(list!=null&&list.size()>0){
					List<AnimAlbumEntity.AlbumPic> albumPics=new ArrayList<AnimAlbumEntity.AlbumPic>();
					for(AVObject avObject:list){
						AnimAlbumEntity.AlbumPic pic=new AnimAlbumEntity.AlbumPic();
						// Only the album class id and name are kept; no pictures are loaded here.
						pic.setAlbumClassId(avObject.getObjectId());
						pic.setName(avObject.getString("name"));
						albumPics.add(pic);
					}
					mAlbumEntity.setAlbumPics(albumPics);
					mAlbumEntity.setEmpty(false);
				}else {
					mAlbumEntity.setEmpty(true);
				}
				if(isViewAttached()){
					respoonseCount++;
					mBodyEntity.setAlbumEntity(mAlbumEntity);
					reponseHandler.sendEmptyMessage(0);
				}
				
			}
		});
		
		
	}
	
	//获得评论列表，最多3条，每条评论带上评论人信息
	private void getComment(){
		final WikiAnimBodyEntity body=mBodyEntity;
		
		AVQuery<AVObject> avQuery=new AVQuery<AVObject>("WikiBookComment");
		avQuery.whereEqualTo("wikibook", AVObject.createWithoutData("WikiBook", id));
		avQuery.include("author");
		avQuery.limit(3);
		avQuery.findInBackground(new FindCallback<AVObject>() {

			@Override
			public void done(List<AVObject> list, AVException e) {
				if(body!=mBodyEntity) return;
				List<AnimCommmentEntity> commmentEntities =new ArrayList<AnimCommmentEntity>();
				//list，评论列表
				if(list!=null&&list.size()>0){
					for(int i=0;i<list.size();i++){
						AnimCommmentEntity entity=new AnimCommmentEntity();
						// Positions by count: 3 gives Head, Normal, Foot; 2 gives Head, Foot; 1
						// gives Only. The limit of 3 keeps the size within these cases.
						if(list.size()==3){
							if(i==0){
								entity.setWikiPosition(WikiPosition.Head);
							}else if (i==1) {
								entity.setWikiPosition(WikiPosition.Normal);
							}else {
								entity.setWikiPosition(WikiPosition.Foot);
							}
						}
						else if(list.size()==2){
							if(i==0){
								entity.setWikiPosition(WikiPosition.Head);
							}else if(i==1) {
								entity.setWikiPosition(WikiPosition.Foot);
							}
						}else {
							entity.setWikiPosition(WikiPosition.Only);
						}
						
						AVObject author=list.get(i).getAVObject("author");
						if(author!=null){
							entity.setIcon(author.getString("icon"));
							entity.setUsername(author.getString("username"));
							entity.setUserid(author.getObjectId());
						}
						entity.setContent(list.get(i).getString("content"));
						entity.setUpdatedAt((list.get(i).getUpdatedAt()));
						commmentEntities.add(entity);
					}
				}else {
					// No comments: one entity flagged empty, with no position set.
					AnimCommmentEntity entity=new AnimCommmentEntity();
					entity.setEmpty(true);
					commmentEntities.add(entity);
				}
				
				if(isViewAttached()){
					respoonseCount++;
					mBodyEntity.setCommmentEntities(commmentEntities);
					reponseHandler.sendEmptyMessage(0);
				}
			}

			
		});
		
		
		
		
	}
}
