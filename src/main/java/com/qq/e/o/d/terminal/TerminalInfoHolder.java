package com.qq.e.o.d.terminal;

import com.qq.e.o.d.m.ti;

/**
 * 缓存终端信息
 */
public class TerminalInfoHolder {

	public static final int CODE = 101002;
	private ti terminalInfo;
	
	/**
	 * @return the terminalInfo
	 */
	public ti getTerminalInfo() {
		return terminalInfo;
	}

	/**
	 * @param terminalInfo the terminalInfo to set
	 */
	public void setTerminalInfo(ti terminalInfo) {
		this.terminalInfo = terminalInfo;
	}

}
