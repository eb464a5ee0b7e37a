/*
 * Turns a GameInfo JSON string back into a GameInfo whose action parameter has the concrete class
 * matching its action type. parseGameInfo reads the two top-level keys with org.json, and
 * getActionParam maps the type string to a class and has GsonUtil decode the parameter text.
 * Malformed input yields null instead of an exception.
 */
package com.my.true8.util.im;

import com.my.true8.model.im.GameActionParamAppraisal;
import com.my.true8.model.im.GameActionParamBase;
import com.my.true8.model.im.GameActionParamCancel;
import com.my.true8.model.im.GameActionParamFetchMemStatus;
import com.my.true8.model.im.GameActionParamInvite;
import com.my.true8.model.im.GameActionParamResult;
import com.my.true8.model.im.GameActionParamStart;
import com.my.true8.model.im.GameInfo;
import com.my.true8.util.GsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GameInfoParser {

	public static GameInfo parseGameInfo(String sourceData){
		GameInfo gameInfo=null;
		try {
			JSONObject object=new JSONObject(sourceData);
			String gameActionType=object.optString("gameActionType");
			// optString turns a nested object into its JSON text, so GsonUtil receives a string
			// whether the parameter was sent nested or as a string.
			String actionParamStr=object.optString("actionParam");
			Object actionParam=null;
			// optString gives an empty string, not null, for a missing key; that reaches the final
			// branch and decodes as GameActionParamBase.
			if(gameActionType!=null){
				actionParam=getActionParam(gameActionType, actionParamStr);
			}
			gameInfo=new GameInfo(gameActionType, actionParam);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return gameInfo;
	}
	
	private static Object getActionParam(String gameActionType,String actionParamStr){
		if(gameActionType.equals("my_game_invited")){
			return GsonUtil.parseJsonString(actionParamStr, GameActionParamInvite.class);
		}else if(gameActionType.equals("my_game_start")){
			return GsonUtil.parseJsonString(actionParamStr, GameActionParamStart.class);
		}else if(gameActionType.equals("my_game_result")){
			return GsonUtil.parseJsonString(actionParamStr, GameActionParamResult.class);
		}else if(gameActionType.equals("my_game_appraisa")){
			return GsonUtil.parseJsonString(actionParamStr, GameActionParamAppraisal.class);
		}else if(gameActionType.equals("my_game_cancel")){
			return GsonUtil.parseJsonString(actionParamStr, GameActionParamCancel.class);
		}else if(gameActionType.equals("my_fetch_member_status_rsp")){
			return GsonUtil.parseJsonString(actionParamStr, GameActionParamFetchMemStatus.class);
		}else{
			// Any unrecognized type, including an empty one, still yields a base object so the
			// sender's user info survives.
			return GsonUtil.parseJsonString(actionParamStr, GameActionParamBase.class);
		}
	}

	 
}
