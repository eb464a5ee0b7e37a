package com.qq.e.o.d.terminal;

import com.qq.e.o.d.m.TerminalInfo;

/**
 * 缓存终端信息
 */
public class TerminalInfoHolder {

	public static final int CODE = 101002;
	private TerminalInfo terminalInfo;
	
	/**
	 * @return the terminalInfo
	 */
	public TerminalInfo getTerminalInfo() {
		return terminalInfo;
	}

	/**
	 * @param terminalInfo the terminalInfo to set
	 */
	public void setTerminalInfo(TerminalInfo terminalInfo) {
		this.terminalInfo = terminalInfo;
	}

}
