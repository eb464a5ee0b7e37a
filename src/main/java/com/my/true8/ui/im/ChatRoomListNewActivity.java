/*
 * Shows a pull-to-refresh list of chat rooms and opens a room or the room-creation screen.
 * onResume (when logged in), onRefresh and onLoadMore all call loadAndShowData. On success it
 * replaces chatRoomList with the server's group list, then getUserDetailInfo fills in owner names
 * and avatars for that same list. The adapter is built over chatRoomList itself, so each change to
 * the list is followed by notifyDataSetChanged. An item click passes the room's id, owner and name
 * to ChatRoomActivity.
 */
package com.my.true8.ui.im;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.my.true8.R;
import com.my.true8.adapter.ChatRoomNewAdapter;
import com.my.true8.coom.BaseActivity;
import com.my.true8.coom.BaseApplication;
import com.my.true8.model.ChatRoomDetailInfo;
import com.my.true8.model.ConstantValue;
import com.my.true8.model.UserBaseInfo;
import com.my.true8.model.UserInfoListRetData;
import com.my.true8.ui.LoginActivity;
import com.my.true8.util.ChatInfoUtil;
import com.my.true8.util.DateUtil;
import com.my.true8.util.GetAllChatroomRsp;
import com.my.true8.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class ChatRoomListNewActivity extends BaseActivity implements XListView.IXListViewListener {

    private ImageView iv_back;
    private TextView tv_title;
    
    private XListView lv_chatroom;
    private ChatRoomNewAdapter adapter;
    private TextView tv_button4;
    
    private int pagenum = 0;
    private int pageCount;
    final private int pagesize = 40;
    /**
     * The adapter holds this same list object, so it must be changed in place with clear and
     * addAll, never reassigned.
     */
    private List<ChatRoomDetailInfo> chatRoomList = new ArrayList<>();
    private boolean hasMoreData = true;
    private boolean isLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_room_list);
		
		mTintManager.setStatusBarTintColor(Color.TRANSPARENT);
		mTintManager.setStatusBarTintResource(R.color.color_purple);
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("房间列表");
		tv_title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ChatRoomListNewActivity.this.finish();
			}
		});
		
		// This button opens ChatRoomNewActivity for logged-in users; anyone else gets a toast
		// instead.
		tv_button4 = (TextView) findViewById(R.id.tv_button4);
		tv_button4.setVisibility(View.VISIBLE);
		tv_button4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(ConstantValue.isLogin()){
	                startActivity(new Intent(mContext, ChatRoomNewActivity.class));
				}
				else{
                	Toast.makeText(getApplicationContext(), "该功能需要登录，请先登录", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		lv_chatroom = (XListView) findViewById(R.id.lv_chatroom);
		lv_chatroom.setPullRefreshEnable(true);
		lv_chatroom.setPullLoadEnable(true);
		lv_chatroom.setXListViewListener(this);
		lv_chatroom.setRefreshTime(DateUtil.getTime());
		adapter = new ChatRoomNewAdapter(chatRoomList, this);
		lv_chatroom.setAdapter(adapter);
		lv_chatroom.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position is offset by the list header
				ChatRoomDetailInfo room = chatRoomList.get(position-1);
                startActivity(new Intent(mContext, ChatRoomActivity.class)
                .putExtra("id", room.getId())
                .putExtra("ownerId", room.getOwner())
                .putExtra("name", room.getName()));
			}
		});
		
		// When the user is not logged in, the login screen opens on top. onResume skips loading
		// until the user returns here logged in, and then it reloads.
		if(!ConstantValue.isLogin()){
			startActivity(new Intent(mContext, LoginActivity.class).putExtra("type",1));
		}
	}
	
    private void loadAndShowData() {
    	ChatInfoUtil.getAllChatroom(mContext, new ChatInfoUtil.OnCallBack() {
			
			@Override
			public void onSuccess(Object result) {
				// Results of any other type are ignored, as is onError, so the list stays as it
				// was.
				if(result instanceof GetAllChatroomRsp){
					if(((GetAllChatroomRsp) result).getError_code() == 0){
						GetAllChatroomRsp data = (GetAllChatroomRsp)result;
						// The list is cleared only after error_code is 0, and each success
						// replaces the whole list. A load-more therefore fetches the full set
						// again instead of appending, and pageCount only counts successful
						// non-empty loads.
						chatRoomList.clear();
						// A null data object counts as having no rooms: the toast is shown and the
						// list is left empty.
						if(data.getData() != null && data.getData().getGroupInfo().size() >= 1){
							chatRoomList.addAll(data.getData().getGroupInfo());
							pageCount ++;
					        // The owners' names and avatars fill in when this second request returns.
					        getUserDetailInfo();
							
						}else{
							Toast.makeText(BaseApplication.getContext(), "没有更多了", Toast.LENGTH_SHORT).show();
						}
						// The rows show now, whether or not the owner lookup ever answers.
						adapter.notifyDataSetChanged();
					}else{
						Toast.makeText(BaseApplication.getContext(), ((GetAllChatroomRsp) result).getError_msg(), Toast.LENGTH_SHORT).show();
					}
				}
			}
			
			@Override
			public void onProgress(int progress, String status) {
				
			}
			
			@Override
			public void onError(int code, String msg) {
				
			}
		});
    }
    
    private void getUserDetailInfo(){
        // The request carries each owner id as stored, while the reply below is searched with
        // ConstantValue.PREFIX removed from each id.
        ChatInfoUtil.getUsersDetailInfoByHxId(getOwnerIds(chatRoomList), new ChatInfoUtil.OnCallBack(){

            @Override
            public void onSuccess(Object result) 
            {
            	// Assumes the result is a UserInfoListRetData. A room whose owner has no match
            	// keeps whatever owner name and avatar it already had.
            	UserInfoListRetData data = (UserInfoListRetData) result;
            	UserBaseInfo userBaseInfo;
            	for(int i=0;i<chatRoomList.size();i++){
            		userBaseInfo = data.findData(chatRoomList.get(i).getOwner().replace(ConstantValue.PREFIX, ""));
            		if(userBaseInfo != null){
            			chatRoomList.get(i).setOwnerName(userBaseInfo.getUsername());
            			chatRoomList.get(i).setAvatar(userBaseInfo.getAvatar());
            		}
            	}
            	adapter.notifyDataSetChanged();            
                
                isLoading = false;        
                
            }

            @Override
            public void onError(int code,String msg) 
            {
            }

            @Override
            public void onProgress(int process,String msg) 
            {
            }          
        });
    }
    
    /**
     * Returns a new list in room order, one id per room, with duplicates kept. A null or empty
     * input gives an empty list.
     */
    private List<String> getOwnerIds(List<ChatRoomDetailInfo> chatRooms){
    	List<String> ownerIds = new ArrayList<>();
    	if(chatRooms != null && chatRooms.size() > 0){
    		for (ChatRoomDetailInfo chatRoom : chatRooms) {
    			ownerIds.add(chatRoom.getOwner());
			}
    	}
    	return ownerIds;
    }

	@Override
	public void onRefresh() {
		// onLoad runs before the request, so the pull spinner stops at once rather than when the
		// data arrives. The list is emptied and drawn empty while the reload is in flight.
		pagenum = 0;
		hasMoreData = true;
		onLoad();
		chatRoomList.clear();
		adapter.notifyDataSetChanged();
		loadAndShowData();
	}
	
	@Override
	public void onLoadMore() {
		// Does the same full reload as refresh, but the current rows stay on screen until a
		// successful response replaces them.
		onLoad();
		loadAndShowData();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first show and on every return to this screen, so a room created elsewhere shows
		// up when the user comes back.
		if(ConstantValue.isLogin()){
			pagenum = 0;
			hasMoreData = true;
			chatRoomList.clear();
			adapter.notifyDataSetChanged();
			loadAndShowData();
		}
	}
	
	public void back(View view) {
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Stops both the header and footer spinners and stamps the refresh time with
	 * DateUtil.getTime().
	 */
	private void onLoad() {
		lv_chatroom.stopRefresh();
		lv_chatroom.stopLoadMore();
		lv_chatroom.setRefreshTime(DateUtil.getTime());
	}
}
