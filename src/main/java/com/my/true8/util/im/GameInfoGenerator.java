/*
 * Builds the game-event chat messages: each method fills a parameter object with the sender's user
 * info and the fields for one action, wraps it with an action-type string in a GameInfo,
 * serializes that to JSON and returns it as a GAMEINFO CustomMessage. The action strings used here
 * are the keys GameInfoParser.getActionParam matches to pick the class it decodes into. A message
 * built with any other string is read back as a plain GameActionParamBase.
 */
package com.my.true8.util.im;

import com.my.true8.model.im.CustomMessage;
import com.my.true8.model.im.GameActionParamAppraisal;
import com.my.true8.model.im.GameActionParamBase;
import com.my.true8.model.im.GameActionParamCancel;
import com.my.true8.model.im.GameActionParamFetchMemStatus;
import com.my.true8.model.im.GameActionParamInvite;
import com.my.true8.model.im.GameActionParamResult;
import com.my.true8.model.im.GameActionParamStart;
import com.my.true8.model.im.GameInfo;

import java.util.List;

public class GameInfoGenerator {
	
	/**
	 * Sends baseParam as it is under a caller-chosen action type, so the receiver decodes it as
	 * GameActionParamBase unless the type is one GameInfoParser recognizes.
	 */
	public static CustomMessage generateCoomInfo(GameActionParamBase baseParam,String gameActionType){
		String data=new GameInfo(gameActionType, baseParam).toJsonString();
		return new CustomMessage(CustomMessage.Type.GAMEINFO, data);
	}
	
	public static CustomMessage generateInviteInfo(GameActionParamBase userInfo,String gameTypeDesc){
		GameActionParamInvite actionParam=new GameActionParamInvite();
		actionParam.setUserInfo(userInfo);
		actionParam.setGameTypeDesc(gameTypeDesc);
		String data=new GameInfo("my_game_invited", actionParam).toJsonString();
		return new CustomMessage(CustomMessage.Type.GAMEINFO, data);
	}
	
	public static CustomMessage generateStartInfo(GameActionParamBase userInfo,int startSpeed){
		GameActionParamStart actionParam=new GameActionParamStart();
		actionParam.setUserInfo(userInfo);
		actionParam.setStartSpeed(startSpeed);
		String data=new GameInfo("my_game_start", actionParam).toJsonString();
		return new CustomMessage(CustomMessage.Type.GAMEINFO, data);
	}
	
	public static CustomMessage generateAppraisalInfo(GameActionParamBase userInfo,int type){
		GameActionParamAppraisal actionParam=new GameActionParamAppraisal();
		actionParam.setUserInfo(userInfo);
		actionParam.setType(type);
		// The type string must equal the one GameInfoParser checks character for character, or the
		// receiver decodes a base object and loses the appraisal type.
		String data=new GameInfo("my_game_appraisa", actionParam).toJsonString();
		return new CustomMessage(CustomMessage.Type.GAMEINFO, data);
	}
	
	public static CustomMessage generateResultInfo(GameActionParamBase userInfo,boolean selectedMe,String resultContent){
		GameActionParamResult actionParam=new GameActionParamResult();
		actionParam.setUserInfo(userInfo);
		actionParam.setSelected(selectedMe);
		actionParam.setResultContent(resultContent);
		String data=new GameInfo("my_game_result", actionParam).toJsonString();
		return new CustomMessage(CustomMessage.Type.GAMEINFO, data); 
	}
	
	/**
	 * Shares "my_game_result" with generateResultInfo, so both decode to GameActionParamResult;
	 * this one fills the selected user id and name instead of the selected flag.
	 */
	public static CustomMessage generateMultiResultInfo(GameActionParamBase userInfo,String selectedUserId,String selectedUserName,String resultContent){
		GameActionParamResult actionParam=new GameActionParamResult();
		actionParam.setUserInfo(userInfo);
		actionParam.setSelectedUserId(selectedUserId);
		actionParam.setSelectedUserName(selectedUserName);
		actionParam.setResultContent(resultContent);
		String data=new GameInfo("my_game_result", actionParam).toJsonString();
		return new CustomMessage(CustomMessage.Type.GAMEINFO, data); 
	}
	
	
	public static CustomMessage generateMultiCancelInfo(GameActionParamBase userInfo,boolean owner){
		GameActionParamCancel actionParam=new GameActionParamCancel();
		actionParam.setUserInfo(userInfo);
		actionParam.setOwner(owner);
		// owner is carried as-is; which side cancelled is left for the receiver to read from it.
		String data=new GameInfo("my_game_cancel", actionParam).toJsonString();
		return new CustomMessage(CustomMessage.Type.GAMEINFO, data); 
	}
	
	public static CustomMessage generateFetchMemStatusInfo(GameActionParamBase userInfo,List<String> readyMemberIds){
		GameActionParamFetchMemStatus actionParam=new GameActionParamFetchMemStatus();
		actionParam.setUserInfo(userInfo);
		actionParam.setReadyMemberIds(readyMemberIds);
		// The list reference goes into the parameter object and is serialized by toJsonString in
		// this call.
		String data=new GameInfo("my_fetch_member_status_rsp", actionParam).toJsonString();
		return new CustomMessage(CustomMessage.Type.GAMEINFO, data); 
	}
	
	

}
